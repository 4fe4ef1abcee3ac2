/*
 * Holds a stored schedule record: an id, a class name, the schedule text and a favourite flag. It
 * also offers two orderings over records: numeric by grade with the letter suffix as tie-break, or
 * plain by name.
 */
package ru.sc222.sescschedule.CustomObjects;

import java.util.Comparator;

public class RawSchedule {

  public static Comparator<RawSchedule> classesComparator = new Comparator<RawSchedule>() {
    @Override
    public int compare(RawSchedule lhs, RawSchedule rhs) {
      int lhsClass, rhsClass;
      // A leading "1" is read as a two-digit grade, otherwise one digit, so "10A" gives 10 and
      // "9B" gives 9. Names must start with digits or parseInt throws.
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
        // Equal grades compare by the text after the digits, so "10A" comes before "10B".
        String lhsType = lhs.name.substring(("" + lhsClass).length(), lhs.name.length());
        String rhsType = rhs.name.substring(("" + rhsClass).length(), rhs.name.length());
        return lhsType.compareTo(rhsType);
      }
      return lhsClass - rhsClass;
    }
  };
  public static Comparator<RawSchedule> defaultComparator = new Comparator<RawSchedule>() {
    @Override
    public int compare(RawSchedule lhs, RawSchedule rhs) {
      // Plain string order, under which "10A" sorts before "9A".
      return lhs.name.compareTo(rhs.name);
    }
  };

  public long ID;
  public String name;

  public String schedule;
  public String isFavourite;


  public RawSchedule(long ID, String name, String schedule, String isFavourite) {
    this.ID = ID;
    this.name = name;
    this.schedule = schedule;
    this.isFavourite = isFavourite;
  }
}
