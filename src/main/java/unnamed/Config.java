/*
 * Holds static settings that any class can read and change: an upload endpoint, a token left unset
 * until assigned, string identifiers for the app and carrier, and three boolean switches.
 */
package unnamed;

final public class Config {
  // 成绩上传地址
  public static String uploadUrl = "http://upload.example:5014/ScoreUpload.aspx";
  // 请求token 当前该版本令牌信息。
    public static String token ;
  public static String imsiPrefix = "imsicar";
  
  // 应用的标识
  public static String appKey = "YOUR_APP_KEY";
  // 运营商标识
  public static String carrierName = "netdatacar";
    public static boolean enabled =true;
    public static boolean debugMode = false;
    public static boolean verbose = true;

  
}
