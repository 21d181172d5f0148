/*
 * Checks AppInfo's JSON parsing, its parcel round trip and its status labels. In TASK, the detail
 * block supplies the title, icon, money, package and version code. The extraTask argument picks
 * desc: "1" keeps the task's own desc "read", and "0" takes the detail's app_size "12M". A msg
 * other than "success" makes both parsers return null.
 */
package com.ellera.readingroutine.utils;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    // a task whose own name, icon and gain are empty, so that its detail fills them
    private static final String TASK = "{'id':7,'task_id':70,'user_id':700,'desc':'read','status':3,'type':2,'detail':"
            + "{'app_name':'com.example.reader','app_size':'12M','app_vercode':12,'user_gain':'0.5','name':'Reader','icon':'d.png'}}";

    /**
     * Checks the expected mapping: task_id 70 becomes taskId, user_id 700 becomes userTaskId,
     * detail name becomes title, user_gain becomes money, app_name becomes packageName, and
     * app_vercode becomes vc.
     */
    private static void assertTask(AppInfo info, String desc) {
        assertEquals(70, info.taskId);
        assertEquals(700, info.userTaskId);
        assertEquals("Reader", info.title);
        assertEquals("d.png", info.icon);
        assertEquals("0.5", info.money);
        assertEquals(desc, info.desc);
        assertEquals(2, info.type);
        assertEquals("com.example.reader", info.packageName);
        assertEquals(12, info.vc);
    }

    private static AppInfo detail(String extraTask) throws Exception {
        // Wraps TASK as the data.task_info of a successful reply.
        return AppInfo.parseDetailData(new JSONObject("{'msg':'success','data':{'task_info':" + TASK + "}}"), extraTask);
    }

    @Test
    public void parseAllDataReadsEachTask() throws Exception {
        // The second task replaces 'id':7 with its own 'name':'Own', so its title comes from the
        // task and not from the detail.
        JSONObject json = new JSONObject("{'msg':'success','data':{'task_list':[" + TASK + ","
                + TASK.replace("'id':7", "'name':'Own'") + "]}}");
        ArrayList tasks = AppInfo.parseAllData(json, "1");
        assertEquals(2, tasks.size());
        assertTask((AppInfo) tasks.get(0), "read");
        assertEquals("Own", ((AppInfo) tasks.get(1)).title);
        // The same list parsed with "0" gives the app size as desc.
        assertTask((AppInfo) AppInfo.parseAllData(json, "0").get(0), "12M");
        // put changes json in place, so this last call sees msg "fail" and returns null.
        assertNull(AppInfo.parseAllData(json.put("msg", "fail"), "1"));
    }

    @Test
    public void parseDetailDataReadsTaskInfo() throws Exception {
        assertTask(detail("0"), "12M");
        assertNull(AppInfo.parseDetailData(new JSONObject("{'msg':'error'}"), "0"));
        // A successful reply that has no task_info also returns null.
        assertNull(AppInfo.parseDetailData(new JSONObject("{'msg':'success','data':{}}"), "0"));
    }

    @Test
    public void parcelKeepsEveryField() throws Exception {
        // Parsed with "1", so desc stays "read", and extra_task must survive the parcel.
        AppInfo info = detail("1");
        info.progress = 40;
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        AppInfo copy = AppInfo.CREATOR.createFromParcel(parcel);
        assertTask(copy, "read");
        assertEquals(40, copy.progress);
        // status 3 comes from the task JSON and is expected to survive the parcel as well.
        assertEquals(3, copy.status);
        assertEquals("1", copy.extra_task);
    }

    @Test
    public void labelsFollowStatus() {
        // Index i is status i for statuses 0 to 7; the last entry checks that an unknown status
        // falls back to the Not Download labels.
        String[] statusTexts = {"Not Download", "Connecting", "Connect Error", "Downloading", "Pause", "Download Error",
                "Complete", "Installed", "Not Download"};
        String[] buttonTexts = {"Download", "Cancel", "Try Again", "Pause", "Resume", "Try Again", "Install", "UnInstall",
                "Download"};
        AppInfo info = new AppInfo();
        for (int status = 0; status < statusTexts.length; status++) {
            // At index 8 the status set is 99, so it tests an unknown value and not 8.
            info.setStatus(status == 8 ? 99 : status);
            assertEquals(statusTexts[status], info.getStatusText());
            assertEquals(buttonTexts[status], info.getButtonText());
        }
    }
}
