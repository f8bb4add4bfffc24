/*
 * Holds per-app settings that Gson deserializes from the settings object nested in AppData. Each
 * field is bound to a JSON key by @SerializedName; an absent key leaves a String field null and an
 * int field 0. The form phone, birth and group active/required switches are ints and everything
 * else is a String. getAndroidKeyboardLift is the only getter that transforms its value; the
 * others return what was parsed.
 */
package web2application.a822521791949411.com.myapplication;

import com.google.gson.annotations.SerializedName;

public class AppSetting {

    @SerializedName("id")
    private String id;
    @SerializedName("app_id")
    private String appId;
    /**
     * Gson fills these private fields reflectively, with no setters, and the field order here is
     * free because matching is by key only.
     */
    @SerializedName("signup_form")
    private String signupForm;
    @SerializedName("push_history_tab")
    private String pushHistoryTab;
    @SerializedName("push_history_title")
    private String pushHistoryTitle;

    /**
     * The four exit texts are independent strings, and any one of them may be null on its own if
     * the server omits that key.
     */
    @SerializedName("exit_title")
    private String exitTitle;
    @SerializedName("exit_message")
    private String exitMessage;
    @SerializedName("exit_yes")
    private String exitYes;
    @SerializedName("exit_no")
    private String exitNo;

    /**
     * Phone, birth and group each have a String label plus int active and required values further
     * down.
     */
    @SerializedName("form_header_image")
    private String formHeaderImage;
    @SerializedName("form_label_title")
    private String formLabelTitle;
    @SerializedName("form_label_desc")
    private String formLabelDesc;
    @SerializedName("form_label_name")
    private String formLabelName;
    @SerializedName("form_label_email")
    private String formLabelEmail;
    @SerializedName("form_label_phone")
    private String formLabelPhone;
    /**
     * Typed int, unlike the String fields around it. Gson parses a JSON number (or a quoted
     * integer) into it, and an absent key gives 0, which callers cannot tell apart from an
     * explicit 0. A non-integer value makes Gson throw, which fails the whole parse.
     */
    @SerializedName("form_label_phone_active")
    private int formLabelPhoneActive;
    @SerializedName("form_label_phone_required")
    private int formLabelPhoneRequired;
    @SerializedName("form_label_birth")
    private String formLabelBirth;
    @SerializedName("form_label_birth_active")
    private int formLabelBirthActive;
    /**
     * Nothing in this class ties required to active, so required 1 with active 0 is stored exactly
     * as given.
     */
    @SerializedName("form_label_birth_required")
    private int formLabelBirthRequired;
    @SerializedName("form_label_group")
    private String formLabelGroup;
    @SerializedName("form_label_group_active")
    private int formLabelGroupActive;
    @SerializedName("form_label_group_required")
    private int formLabelGroupRequired;
    @SerializedName("form_label_submit")
    private String formLabelSubmit;
    /**
     * Colours are kept exactly as sent, with no parsing or validation, so whatever format the
     * server uses reaches the caller unchanged.
     */
    @SerializedName("form_label_submit_bgcolor")
    private String formLabelSubmitBgcolor;
    @SerializedName("form_label_submit_text_color")
    private String formLabelSubmitTextColor;
    @SerializedName("form_label_delete")
    private String formLabelDelete;
    @SerializedName("form_label_delete_bgcolor")
    private String formLabelDeleteBgcolor;
    @SerializedName("form_label_delete_text_color")
    private String formLabelDeleteTextColor;
    /**
     * The confirm text, cancel and yes labels use separate keys from the exit_* texts above, so
     * changing one set leaves the other untouched.
     */
    @SerializedName("form_label_confirm")
    private String formLabelConfirm;
    @SerializedName("form_label_confirm_text")
    private String formLabelConfirmText;
    @SerializedName("form_label_confirm_cancel")
    private String formLabelConfirmCancel;
    @SerializedName("form_label_confirm_yes")
    private String formLabelConfirmYes;
    @SerializedName("form_label_select_group_title")
    private String formLabelSelectGroupTitle;
    @SerializedName("form_label_done")
    private String formLabelDone;

    /**
     * show_edit_member_in and the two member button colours are raw strings, returned as received.
     */
    @SerializedName("show_edit_member_in")
    private String showEditMemberIn;
    @SerializedName("android_member_button_bgcolor")
    private String androidMemberButtonBgcolor;
    @SerializedName("android_member_button_text_color")
    private String androidMemberButtonTextColor;

    /**
     * The flags from here down are strings, and their getters return them as received. Callers
     * must compare them against the exact text the server sends. A missing key yields null, so
     * calling equals on the returned value would throw; put the literal first, as
     * getAndroidKeyboardLift does.
     */
    @SerializedName("remember_password")
    private String rememberPassword;
    @SerializedName("open_to_browser")
    private String openToBrowser;
    @SerializedName("allow_landscape")
    private String allowLandscape;
    @SerializedName("allow_zoom")
    private String allowZoom;
    @SerializedName("allow_full_screen")
    private String allowFullScreen;
    @SerializedName("keep_screen_on")
    private String keepScreenOn;
    @SerializedName("ask_camera_files")
    private String askCameraFiles;
    @SerializedName("ask_location")
    private String askLocation;
    @SerializedName("ask_audio")
    private String askAudio;
    @SerializedName("disable_no_internet")
    private String disableNoInternet;
    @SerializedName("disable_webview_cache")
    private String disableWebviewCache;
    @SerializedName("allow_progress_bar")
    private String allowProgressBar;
    @SerializedName("disable_pull_to_refresh")
    private String disablePullToRefresh;
    /**
     * Stored as text; a caller that wants a number must parse it and handle null and non-numeric
     * values.
     */
    @SerializedName("loading_screen_percentage")
    private String loadingScreenPercentage;
    /**
     * Unlike its neighbours, this raw value is never returned directly; getAndroidKeyboardLift
     * maps it to "1" or "0".
     */
    @SerializedName("android_keyboard_lift")
    private String androidKeyboardLift;
    @SerializedName("allow_ios_back_button")
    private String allowIosBackButton;
    /**
     * The two status bar keys are independent, and the colour getter returns its value whatever
     * allow_custom_statusbar holds, so callers must check both.
     */
    @SerializedName("allow_custom_statusbar")
    private String allowCustomStatusbar;
    @SerializedName("custom_statusbar_color")
    private String customStatusbarColor;

    @SerializedName("push_sound")
    private String pushSound;

    /**
     * The share, WhatsApp and call buttons each have a has_* string flag and a name, and WhatsApp
     * and call also carry a number. The two custom buttons have only a name and a link. Nothing
     * here checks that a flag and its name agree.
     */
    @SerializedName("open_button_name")
    private String openButtonName;
    @SerializedName("has_share_button")
    private String hasShareButton;
    @SerializedName("share_button_name")
    private String shareButtonName;
    @SerializedName("has_whatsapp_button")
    private String hasWhatsappButton;
    @SerializedName("whatsapp_button_name")
    private String whatsappButtonName;
    /**
     * Numbers are kept as text, so a leading zero or a plus sign survives parsing.
     */
    @SerializedName("whatsapp_number")
    private String whatsappNumber;
    @SerializedName("has_call_button")
    private String hasCallButton;
    @SerializedName("call_button_name")
    private String callButtonName;
    @SerializedName("call_number")
    private String callNumber;
    @SerializedName("custom_button_name")
    private String customButtonName;
    @SerializedName("custom_button_link")
    private String customButtonLink;
    @SerializedName("custom_button2_name")
    private String customButton2Name;
    @SerializedName("custom_button2_link")
    private String customButton2Link;

    /**
     * These are two independent strings, and nothing in this class chooses between them.
     */
    @SerializedName("android_media_agent")
    private String androidMediaAgent;
    @SerializedName("android_custom_media_agent")
    private String androidCustomMediaAgent;

    /**
     * The JSON key is spelled andoid_concat_token, and the field and getter use that same
     * spelling. The key string must stay exactly as written to match the payload.
     */
    @SerializedName("andoid_concat_token")
    private String andoidConcatToken;

    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getSignupForm() {
        return signupForm;
    }

    public String getPushHistoryTab() {
        return pushHistoryTab;
    }

    public String getPushHistoryTitle() {
        return pushHistoryTitle;
    }

    public String getExitTitle() {
        return exitTitle;
    }

    public String getExitMessage() {
        return exitMessage;
    }

    public String getExitYes() {
        return exitYes;
    }

    public String getExitNo() {
        return exitNo;
    }

    public String getFormHeaderImage() {
        return formHeaderImage;
    }

    public String getFormLabelTitle() {
        return formLabelTitle;
    }

    public String getFormLabelDesc() {
        return formLabelDesc;
    }

    public String getFormLabelName() {
        return formLabelName;
    }

    public String getFormLabelEmail() {
        return formLabelEmail;
    }

    public String getFormLabelPhone() {
        return formLabelPhone;
    }

    /**
     * Returns 0 both when the JSON held 0 and when the key was absent.
     */
    public int getFormLabelPhoneActive() {
        return formLabelPhoneActive;
    }

    public int getFormLabelPhoneRequired() {
        return formLabelPhoneRequired;
    }

    public String getFormLabelBirth() {
        return formLabelBirth;
    }

    public int getFormLabelBirthActive() {
        return formLabelBirthActive;
    }

    public int getFormLabelBirthRequired() {
        return formLabelBirthRequired;
    }

    public String getFormLabelGroup() {
        return formLabelGroup;
    }

    public int getFormLabelGroupActive() {
        return formLabelGroupActive;
    }

    public int getFormLabelGroupRequired() {
        return formLabelGroupRequired;
    }

    public String getFormLabelSubmit() {
        return formLabelSubmit;
    }

    public String getFormLabelSubmitBgcolor() {
        return formLabelSubmitBgcolor;
    }

    public String getFormLabelSubmitTextColor() {
        return formLabelSubmitTextColor;
    }

    public String getFormLabelDelete() {
        return formLabelDelete;
    }

    public String getFormLabelDeleteBgcolor() {
        return formLabelDeleteBgcolor;
    }

    public String getFormLabelDeleteTextColor() {
        return formLabelDeleteTextColor;
    }

    public String getFormLabelConfirm() {
        return formLabelConfirm;
    }

    public String getFormLabelConfirmText() {
        return formLabelConfirmText;
    }

    public String getFormLabelConfirmCancel() {
        return formLabelConfirmCancel;
    }

    public String getFormLabelConfirmYes() {
        return formLabelConfirmYes;
    }

    public String getFormLabelSelectGroupTitle() {
        return formLabelSelectGroupTitle;
    }

    public String getFormLabelDone() {
        return formLabelDone;
    }

    public String getShowEditMemberIn() {
        return showEditMemberIn;
    }

    public String getAndroidMemberButtonBgcolor() {
        return androidMemberButtonBgcolor;
    }

    public String getAndroidMemberButtonTextColor() {
        return androidMemberButtonTextColor;
    }

    public String getRememberPassword() {
        return rememberPassword;
    }

    public String getOpenToBrowser() {
        return openToBrowser;
    }

    public String getAllowLandscape() {
        return allowLandscape;
    }

    public String getAllowZoom() {
        return allowZoom;
    }

    public String getAllowFullScreen() {
        return allowFullScreen;
    }

    public String getKeepScreenOn() {
        return keepScreenOn;
    }

    public String getAskCameraFiles() {
        return askCameraFiles;
    }

    public String getAskLocation() {
        return askLocation;
    }

    public String getAskAudio() {
        return askAudio;
    }

    public String getDisableNoInternet() {
        return disableNoInternet;
    }

    public String getDisableWebviewCache() {
        return disableWebviewCache;
    }

    public String getAllowProgressBar() {
        return allowProgressBar;
    }

    public String getDisablePullToRefresh() {
        return disablePullToRefresh;
    }

    public String getLoadingScreenPercentage() {
        return loadingScreenPercentage;
    }

    /**
     * Normalizes the flag: only the exact string "1" yields "1", while null, "0", "true", " 1" or
     * any other value yields "0". Putting the literal first keeps a null field from throwing.
     */
    public String getAndroidKeyboardLift() {
        if("1".equals(androidKeyboardLift)){
            return "1";
        }else{
            return "0";
        }
    }

    public String getAllowIosBackButton() {
        return allowIosBackButton;
    }

    public String getAllowCustomStatusbar() {
        return allowCustomStatusbar;
    }

    public String getCustomStatusbarColor() {
        return customStatusbarColor;
    }

    public String getPushSound() {
        return pushSound;
    }

    public String getOpenButtonName() {
        return openButtonName;
    }

    public String getHasShareButton() {
        return hasShareButton;
    }

    public String getShareButtonName() {
        return shareButtonName;
    }

    public String getHasWhatsappButton() {
        return hasWhatsappButton;
    }

    public String getWhatsappButtonName() {
        return whatsappButtonName;
    }

    public String getWhatsappNumber() {
        return whatsappNumber;
    }

    public String getHasCallButton() {
        return hasCallButton;
    }

    public String getCallButtonName() {
        return callButtonName;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getCustomButtonName() {
        return customButtonName;
    }

    public String getCustomButtonLink() {
        return customButtonLink;
    }

    public String getCustomButton2Name() {
        return customButton2Name;
    }

    public String getCustomButton2Link() {
        return customButton2Link;
    }

    public String getAndroidMediaAgent() {
        return androidMediaAgent;
    }

    public String getAndroidCustomMediaAgent() {
        return androidCustomMediaAgent;
    }

    public String getAndoidConcatToken() {
        return andoidConcatToken;
    }
}
