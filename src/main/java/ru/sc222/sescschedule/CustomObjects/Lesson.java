/*
 * Public data fields for one lesson, including per-group lesson entries.
 */
package ru.sc222.sescschedule.CustomObjects;

import java.util.List;

public class Lesson {
  public int Number;
  public String Class;
  public int Group;
  public String Subject;
  public int Classroom;
  public List<LessonByGroup> LessonsByGroups;
}
