/*
 * One group's lesson within a lesson slot. The teacher is stored privately and never read.
 */
package ru.sc222.sescschedule.CustomObjects;

public class LessonByGroup {
  public int Group;
  public String Subject;
  public int Classroom;
  private String Teacher;

  public LessonByGroup(int Group, String Subject, int Classroom, String Teacher)
  {
    this.Group = Group;
    this.Subject = Subject;
    this.Classroom = Classroom;
    this.Teacher = Teacher;
  }
}
