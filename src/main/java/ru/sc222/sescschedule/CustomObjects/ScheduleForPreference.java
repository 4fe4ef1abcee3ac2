/*
 * Pairs a schedule name with its favourite flag, a string compared against "true", and orders such
 * pairs for a preference list: favourites first, each one sorted by grade and letter.
 */
package ru.sc222.sescschedule.CustomObjects;

import java.util.Comparator;

public class ScheduleForPreference {

  public String name;
  public String isFavourite;

  public ScheduleForPreference(String name, String isFavourite) {
    this.name = name;
    this.isFavourite = isFavourite;
  }

  /**
   * Orders two favourites like RawSchedule.classesComparator, and favourites before
   * non-favourites. Two non-favourites compare as equal and keep their order in a stable sort.
   */
  public static Comparator<ScheduleForPreference> schedulesForPreferencesComp = new Comparator<ScheduleForPreference>() {

    @Override
    public int compare(ScheduleForPreference lhs, ScheduleForPreference rhs) {
      if (lhs.isFavourite.equals("true") && rhs.isFavourite.equals("true")) {
        int lhsClass, rhsClass;
        // Same grade parsing as RawSchedule.classesComparator: "11B" gives 11 and "7A" gives 7.
        if (Integer.parseInt(lhs.name.substring(0, 1)) == 1) {
          lhsClass = Integer.parseInt(lhs.name.substring(0, 2));
        } else {
          lhsClass = Integer.parseInt(lhs.name.substring(0, 1));
        }
        if (Integer.parseInt(rhs.name.substring(0, 1)) == 1) {
          rhsClass = Integer.parseInt(rhs.name.substring(0, 2));
        } else {
          rhsClass = Integer.parseInt(rhs.name.substring(0, 1));
        }
        if (lhsClass == rhsClass) {
          String lhsType = lhs.name.substring(("" + lhsClass).length(), lhs.name.length());
          String rhsType = rhs.name.substring(("" + rhsClass).length(), rhs.name.length());
          return lhsType.compareTo(rhsType);
        }
        return lhsClass - rhsClass;
      }
      // Only the exact string "true" counts as a favourite. For a favourite lhs and a
      // non-favourite rhs, this gives 0 - 1 = -1, so lhs sorts first.
      return (rhs.isFavourite.equals("true") ? 1 : 0) - (lhs.isFavourite.equals("true") ? 1 : 0);
    }
  };


}
