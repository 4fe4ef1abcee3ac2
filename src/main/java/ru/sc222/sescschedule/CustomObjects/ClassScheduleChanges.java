/*
 * Pairs a class name with its changes text, as stored and as shown in a notification.
 */
package ru.sc222.sescschedule.CustomObjects;

public class ClassScheduleChanges {
  public String className;
  public String changes;

  public ClassScheduleChanges(String className, String changes) {
    this.className = className;
    this.changes = changes;
  }
}
