/*
 * Holds one RSiena effect: its rID, name and hint are fixed at construction, while include, value,
 * fix and test can be changed, and standard error, p-value and t-statistic stay null until results
 * are set. Effects sort by rID, and copy duplicates every field.
 */
package de.caldenia.rSiena;

public class Effect implements Comparable<Effect> {

  
  // Object information
  private final String m_vName;
  private final String m_hint;
  private final int m_rID;
  // Data information
  private boolean m_include;
  private double m_value;
  private boolean m_fix;
  private boolean m_test;
  // Results
  private Double m_standartError;
  private Double m_pValue;
  private Double m_tStat;

  public Effect(int rID, String vName, String hint, boolean include, double value) {
    m_rID = rID;
    m_vName = vName;
    m_hint = hint;
    m_include = include;
    m_value = value;
    m_fix = false;
    m_test = false;
    m_standartError = null;
  }

  public String getVName() {
    return m_vName;
  }

  public String getHint() {
    return m_hint;
  }

  public int getRID() {
    return m_rID;
  }

  public Double getValue() {
    return m_value;
  }

  public Boolean isSetFix() {
    return m_fix;
  }

  public Boolean isSetTest() {
    return m_test;
  }

  public Boolean isSetInclude() {
    return m_include;
  }

  public Double getStandartError() {
    return m_standartError;
  }

  public Double getPValue() {
    return m_pValue;
  }

  public Double getTStat() {
    return m_tStat;
  }

  public void setValue(double value) {
    m_value = value;
  }

  public void setFix(boolean fix) {
    m_fix = fix;
  }

  public void setTest(boolean test) {
    m_test = test;
  }

  public void setInclude(boolean include) {
    m_include = include;
  }

  public void setStandartError(double standartError) {
    m_standartError = standartError;
  }

  public void setPValue(Double pValue) {
    m_pValue = pValue;
  }

  public void setTStatistic(Double tStat) {
    m_tStat = tStat;
  }

  @Override
  public String toString() {
    return m_vName;
  }

  public Effect copy() {
    Effect e = new Effect(m_rID, m_vName, m_hint, m_include, m_value);
    e.setFix(m_fix);
    e.setTest(m_test);
    // setStandartError takes a primitive double, so passing a null Double would throw a
    // NullPointerException on unboxing; the check avoids that.
    if (m_standartError != null) {
      e.setStandartError(m_standartError);
    }
    if (m_pValue != null) {
      e.setPValue(m_pValue);
    }
    if (m_tStat != null) {
      e.setTStatistic(m_tStat);
    }
    return e;
  }

  @Override
  public int compareTo(Effect t) {
    // Orders by rID alone. For example, rIDs 3 and 7 give -4, so the effect with the lower rID
    // sorts first.
    return m_rID - t.m_rID;
  }
}
