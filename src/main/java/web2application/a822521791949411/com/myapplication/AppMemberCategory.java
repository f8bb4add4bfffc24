/*
 * Gson fills this read-only holder from each JSON object's category_name and active fields; an
 * absent field leaves the name null and active false.
 */
package web2application.a822521791949411.com.myapplication;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one member category from get_member_categories.php.
 */
public class AppMemberCategory {

    @SerializedName("category_name")
    private String name;
    @SerializedName("active")
    private boolean active;

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }
}
