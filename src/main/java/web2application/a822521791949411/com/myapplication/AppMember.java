/*
 * A member record deserialized by Gson from JSON keys such as app_member_email; every field is a
 * String.
 */
package web2application.a822521791949411.com.myapplication;

import com.google.gson.annotations.SerializedName;

public class AppMember {

    /**
     * Gson writes these private fields reflectively, so no constructor or setters are needed. A
     * missing key leaves its field null.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("app_member_name")
    private String appMemberName;
    @SerializedName("app_member_email")
    private String appMemberEmail;
    @SerializedName("app_member_phone")
    private String appMemberPhone;
    @SerializedName("app_member_birthday")
    private String appMemberBirthday;
    @SerializedName("app_member_approved")
    private String appMemberApproved;
    @SerializedName("app_member_blocked")
    private String appMemberBlocked;
    @SerializedName("is_tester")
    private String isTester;
    @SerializedName("date_registered")
    private String dateRegistered;
    @SerializedName("member_source")
    private String memberSource;

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

}
