/*
 * Callback contract for reporting an activity's start, its progress with or without a percentage,
 * its end, and any failure.
 */
package br.jus.stf.stfoffice;

public interface ActivityListener {
    
    void activityStarted(String activityName);
    
    void activityIsHappening(String activityName);
    
    void activityIsHappening(String activityName, double percent);
    
    void activityEnded();
    
    void activityException(String activityName, Exception e);
    
}
