/*
 * Holds a message and a first name as public fields, null until assigned.
 */
package Model;

public class NotificationFData {
    public String message;
    public String firstName;
    public NotificationFData(){}
}
