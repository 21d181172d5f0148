/*
 * Holds one task entry, an app to download and install, together with its download state, and
 * carries it between components as a Parcelable. parseAllData and parseDetailData fill instances
 * from a server JSON reply using the same field mapping. They take package, size, version, URL and
 * duration from a nested "detail" object, and fall back to it for gain, title and icon. The status
 * field holds one of the STATUS_ codes, which getStatusText and getButtonText turn into labels.
 * Inherited fields such as taskId, title, icon, money, type and desc come from BaseInfo, whose
 * parcel data is written before this class's own.
 */
package com.ellera.readingroutine.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInfo extends BaseInfo implements Parcelable {
    /**
     * Download life-cycle codes stored in status; both label switches treat any value outside
     * 1..7, including the initial -1, like STATUS_NOT_DOWNLOAD.
     */
    public static final int STATUS_NOT_DOWNLOAD = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECT_ERROR = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_DOWNLOAD_ERROR = 5;
    public static final int STATUS_COMPLETE = 6;
    public static final int STATUS_INSTALLED = 7;
    /**
     * Rebuilds instances through the protected Parcel constructor, which must read values in
     * exactly the order writeToParcel writes them.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
    /**
     * AppInfo 状态
     */
    public int status = -1;

    public String packageName;
    public int vc;
    public String size;
    public String vn;
    /**
     * Filled from the JSON "id" key; this is a different value from the inherited taskId that
     * getId and setId use.
     */
    public int id = 0;
    public String content;//task content
    public int duration;
    public String extra_task;
    public String downloadPerSize;
    public String available;
    public String active_time;
    public String url;
    public int progress;
    public String path; // save path
    /**
     * Reads the BaseInfo part first, then this class's fields in writeToParcel order. id and path
     * are not in the parcel, so a rebuilt copy has id 0 and path null.
     */
    protected AppInfo(Parcel in) {
        super(in);
        packageName = in.readString();
        url = in.readString();
        progress = in.readInt();
        downloadPerSize = in.readString();
        status = in.readInt();
        size = in.readString();
        vn = in.readString();
        vc = in.readInt();
        duration = in.readInt();
        content = in.readString();
        active_time = in.readString();
        extra_task = in.readString();
        available = in.readString();
    }

    public AppInfo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are read back by position, so a new field must be written and read at the same
        // position in both methods or every later field shifts.
        super.writeToParcel(dest, flags);
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeInt(progress);
        dest.writeString(downloadPerSize);
        dest.writeInt(status);
        dest.writeString(size);
        dest.writeString(vn);
        dest.writeInt(vc);
        dest.writeInt(duration);
        dest.writeString(content);
        dest.writeString(active_time);
        dest.writeString(extra_task);
        dest.writeString(available);
    }

    /**
     * Returns null unless msg is "success" and data.task_list is an array. Otherwise it builds one
     * AppInfo per element that is a JSON object and skips the rest. Example: a three-element array
     * whose middle entry is a string yields a list of two AppInfo items. The list is a raw
     * ArrayList of AppInfo.
     */
    public static ArrayList parseAllData(JSONObject json, String extra_task) {
        ArrayList taskList = null;
        String msg = json.optString("msg");

        if ("success".equals(msg)) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONArray arr = data.optJSONArray("task_list");
                if (arr != null) {
                    taskList = new ArrayList();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj != null) {
                            AppInfo info = new AppInfo();
                            info.id = obj.optInt("id");
                            info.taskId = obj.optInt("task_id");
                            // The JSON user_id value is kept in userTaskId.
                            info.userTaskId = obj.optInt("user_id");
                            info.title = obj.optString("name");
                            info.icon = obj.optString("icon");
                            info.content = obj.optString("desc");
                            info.money = obj.optString("user_gain");
                            // A missing status key gives optInt's default of 0, which is
                            // STATUS_NOT_DOWNLOAD.
                            info.status = obj.optInt("status");
                            info.type = obj.optInt("type");
                            info.active_time = obj.optString("active_time");
                            info.available = obj.optString("available");
                            JSONObject objDetail = obj.optJSONObject("detail");
                            if (objDetail != null) {
                                info.packageName = objDetail.optString("app_name");
                                info.size = objDetail.optString("app_size");
                                info.vn = objDetail.optString("app_vername");
                                info.vc = objDetail.optInt("app_vercode");
                                info.url = objDetail.optString("app_url");
                                info.duration = objDetail.optInt("duration");
                                // Top-level values win; the detail value is used only when the
                                // top-level one is missing or empty, because optString returns an
                                // empty string for a missing key.
                                if (TextUtils.isEmpty(info.money)) {
                                    info.money = objDetail.optString("user_gain");
                                }
                                if (TextUtils.isEmpty(info.title)) {
                                    info.title = objDetail.optString("name");
                                }
                                if (TextUtils.isEmpty(info.icon)) {
                                    info.icon = objDetail.optString("icon");
                                }
                            }
                            // The caller's flag picks the shown description. "1" takes the
                            // top-level desc text. Any other value, including null, uses the size
                            // string, which is null when there was no detail object.
                            info.extra_task = extra_task;
                            if ("1".equals(info.extra_task)) {
                                info.desc = obj.optString("desc");
                            } else {
                                info.desc = info.size;
                            }
                            taskList.add(info);
                        }
                    }
                }
            }
        }
        return taskList;
    }

    /**
     * Same mapping as parseAllData, applied to the single data.task_info object. Returns null when
     * msg is not "success", data is missing, or task_info is missing or not an object.
     */
    public static AppInfo parseDetailData(JSONObject json, String extra_task) {
        AppInfo info = null;
        String msg = json.optString("msg");
        if ("success".equals(msg)) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                JSONObject obj = data.optJSONObject("task_info");
                if (obj == null) {
                    return null;
                }
                info = new AppInfo();
                info.id = obj.optInt("id");
                info.taskId = obj.optInt("task_id");
                info.userTaskId = obj.optInt("user_id");
                info.title = obj.optString("name");
                info.icon = obj.optString("icon");
                info.content = obj.optString("desc");
                info.money = obj.optString("user_gain");
                info.status = obj.optInt("status");
                info.type = obj.optInt("type");
                info.active_time = obj.optString("active_time");
                info.available = obj.optString("available");
                JSONObject objDetail = obj.optJSONObject("detail");
                if (objDetail != null) {
                    info.packageName = objDetail.optString("app_name");
                    info.size = objDetail.optString("app_size");
                    info.vn = objDetail.optString("app_vername");
                    info.vc = objDetail.optInt("app_vercode");
                    info.url = objDetail.optString("app_url");
                    info.duration = objDetail.optInt("duration");
                    if (TextUtils.isEmpty(info.money)) {
                        info.money = objDetail.optString("user_gain");
                    }
                    if (TextUtils.isEmpty(info.title)) {
                        info.title = objDetail.optString("name");
                    }
                    if (TextUtils.isEmpty(info.icon)) {
                        info.icon = objDetail.optString("icon");
                    }
                }
                info.extra_task = extra_task;
                if ("1".equals(info.extra_task)) {
                    info.desc = obj.optString("desc");
                } else {
                    info.desc = info.size;
                }
            }
        }

        return info;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The display name is stored in the inherited title field.
     */
    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns taskId, not the id field filled from the "id" key.
     */
    public int getId() {
        return taskId;
    }

    public void setId(int id) {
        this.taskId = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps status to an English label. The default label falls through into STATUS_NOT_DOWNLOAD,
     * so unknown codes read as not downloaded.
     */
    public String getStatusText() {
        String text;
        switch (status) {
            case STATUS_CONNECTING:
                text = "Connecting";
                break;
            case STATUS_CONNECT_ERROR:
                text = "Connect Error";
                break;
            case STATUS_DOWNLOADING:
                text = "Downloading";
                break;
            case STATUS_PAUSED:
                text = "Pause";
                break;
            case STATUS_DOWNLOAD_ERROR:
                text = "Download Error";
                break;
            case STATUS_COMPLETE:
                text = "Complete";
                break;
            case STATUS_INSTALLED:
                text = "Installed";
                break;
            default:
            case STATUS_NOT_DOWNLOAD:
                text = "Not Download";
                break;
        }
        return text;
    }

    /**
     * Label for the next action in each state: DOWNLOADING offers "Pause", PAUSED offers "Resume",
     * both error states offer a retry, COMPLETE offers install and INSTALLED offers uninstall.
     */
    public String getButtonText() {
        String text;
        switch (status) {
            case STATUS_CONNECTING:
                text = "Cancel";
                break;
            case STATUS_CONNECT_ERROR:
                text = "Try Again";
                break;
            case STATUS_DOWNLOADING:
                text = "Pause";
                break;
            case STATUS_PAUSED:
                text = "Resume";
                break;
            case STATUS_DOWNLOAD_ERROR:
                text = "Try Again";
                break;
            case STATUS_COMPLETE:
                text = "Install";
                break;
            case STATUS_INSTALLED:
                text = "UnInstall";
                break;
            default:
            case STATUS_NOT_DOWNLOAD:
                text = "Download";
                break;
        }
        return text;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A separate numbering from the STATUS_ codes; for example, 1 here is NOT_INSTALL, while 1 in
     * status is STATUS_CONNECTING.
     */
    public static class TaskState {
        public static final int NOT_DOWNLOAD = 0;
        public static final int NOT_INSTALL = 1;
        public static final int NOT_OPEN = 2;
        public static final int NOT_TASK_DONE = 3;
    }
}
