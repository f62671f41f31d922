/*
 * Plain holder for contact text. title and content start null; subtitle, date and link start
 * empty.
 */
package unnamed;

public final class ContactInfo {
    public String title;
    public String subtitle = "";
    public String content;
    public String date = "";
    public String link = "";
}
