/*
 * Holds the lessons for one lesson number. The number is kept private and no member reads it back.
 */
package ru.sc222.sescschedule.CustomObjects;

import java.util.List;

public class CabinetSchedule {
  private int LessonNumber;
  public List<Lesson> Classrooms;

  public CabinetSchedule(int LessonNumber, List<Lesson> Classrooms)
  {
    this.LessonNumber = LessonNumber;
    this.Classrooms = Classrooms;
  }
}
