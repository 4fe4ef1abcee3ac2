/*
 * Wraps a list of free-cabinet strings, one entry per lesson.
 */
package ru.sc222.sescschedule.CustomObjects;

import java.util.List;

public class FreeCabinets {
  public List<String> freeCabinetsByLesson;

  public FreeCabinets(List<String> freeCabinetsByLesson) {
    this.freeCabinetsByLesson = freeCabinetsByLesson;
  }
}
