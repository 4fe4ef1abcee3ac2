/*
 * Holds one day's lessons for a class, with a flag for whether that day has changes, and finds a
 * day's entry in an array of such schedules.
 */
package ru.sc222.sescschedule.CustomObjects;

import java.util.List;

import ru.sc222.sescschedule.CustomUtilityObjects.Utils;

public class ClassSchedule {
  private String Day;
  public List<Lesson> Lessons;
  public boolean ExistsChanges;

  public ClassSchedule(String Day, List<Lesson> Lessons, boolean ExistsChanges)
  {
    this.Day = Day;
    this.Lessons = Lessons;
    this.ExistsChanges = ExistsChanges;
  }

  /**
   * Converts the day number to its untranslated name through Utils and returns the index of the
   * first entry whose Day equals it. Returns -1 for no match or an empty array.
   */
  public static int getClassScheduleArrPosByDay(int day, ClassSchedule[] ScheduleArray)
  {
    String dayStr = Utils.getDayNoTranslation(day);
    for(int i = 0; i < ScheduleArray.length; i ++)
    {
      if(ScheduleArray[i].Day.equals(dayStr))
      {
        return i;
      }
    }
    return -1;
  }
}
