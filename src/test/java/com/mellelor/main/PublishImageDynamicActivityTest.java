/*
 * Robolectric tests of PublishImageDynamicActivity, run against Backend on loopback port 18080.
 * Before each test the server is started once per JVM, city and user are seeded in preferences,
 * and the config is loaded into cache; then the screen opens. Helpers tap views, answer pickers,
 * and wait for background HTTP by idling the main looper. Outcomes are read from toasts, adapter
 * data and Backend.DYNAMICS.
 */
package com.mellelor.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import backend.Backend;
import com.mellelor.common.CommonAppConfig;
import com.mellelor.common.event.PublishEvent;
import com.mellelor.main.activity.PublishImageDynamicActivity;
import com.mellelor.main.adapter.PublishImageDynamicAdapter;
import com.mellelor.video.activity.VideoChooseActivity;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PublishImageDynamicActivityTest {

    /**
     * Must match the default host in CommonAppConfig and the port given to Backend.
     */
    static final String HOST = "http://127.0.0.1:18080/";
    /**
     * Uploads are expected under files/ followed by today's date in yyyyMMdd form.
     */
    static final String FILES = HOST + "files/" + new java.text.SimpleDateFormat("yyyyMMdd").format(new Date()) + "/";
    /**
     * Static so the server starts only once; a second bind to port 18080 would throw.
     */
    static boolean sBackend;
    Activity a;
    int mEvents;

    @Before
    public void open() throws Exception {
        if (!sBackend) {
            Backend.main(new String[]{"18080"});
        }
        sBackend = true;
        // commit writes synchronously, so the screen sees these values; the user JSON uses relaxed
        // syntax that fastjson accepts.
        prefs().putString("city", "深圳").putString("userBean", "{avatar:'" + HOST + "a.png',userNiceName:'小明'}").commit();
        boolean[] loaded = {false};
        // Fills the singleton's config cache before the screen opens.
        CommonAppConfig.getInstance().getConfig(bean -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        a = Robolectric.setupActivity(PublishImageDynamicActivity.class);
    }

    static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("common", 0).edit();
    }

    /**
     * Runs up to 500 rounds, each a 9 ms sleep followed by the queued main-looper tasks where
     * HttpUtil posts its callbacks. That gives about 4.5 s before the final assertion fails the
     * test.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(9_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    View add() {
        return a.findViewById(R.id.rl_add_img);
    }

    void publish(String content) {
        ((TextView) a.findViewById(R.id.et_dynamic_text)).setText(content);
        a.findViewById(R.id.btn_publish).performClick();
    }

    void pick(int action, Intent result) {
        add().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Once images are chosen, add skips the sheet, so the action is tapped only when a sheet
        // is showing.
        if (sheet != null && sheet.isShowing()) {
            sheet.findViewById(action).performClick();
        }
        // Answers the latest picker launch with RESULT_OK and the given extras, routed to the
        // request code the screen used.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    void pickImages(String... paths) {
        pick(R.id.action_image, new Intent().putExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    RecyclerView list() {
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.rv_dynamic_img_list);
    }

    List<String> shown() {
        return ((PublishImageDynamicAdapter) list().getAdapter()).getData();
    }

    static String file(String name) throws Exception {
        // The content equals the file's name, so a fetched upload can be matched to its URL's
        // ending.
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        return Files.write(file.toPath(), name.getBytes()).toString();
    }

    static Map<String, String> toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Returns the last stored entry, which is older data if this publish failed; callers use
        // it only after "发布成功".
        return Backend.DYNAMICS.get(Backend.DYNAMICS.size() - 1);
    }

    @Test
    public void opensWithUserAndCity() {
        assertEquals("发布动态 小明 深圳", a.getActionBar().getTitle() + " " + text(R.id.user_name) + " " + text(R.id.location_text));
        assertNotNull(a.findViewById(R.id.avatar).getTag());
        prefs().putString("city", "").commit();
        a = Robolectric.setupActivity(PublishImageDynamicActivity.class);
        assertEquals("定位失败", text(R.id.location_text));
    }

    @Test
    public void locationFollowsTheCloseIcon() {
        View close = a.findViewById(R.id.location_close);
        close.performClick();
        assertEquals(View.GONE + "点击定位", close.getVisibility() + text(R.id.location_text));
        a.findViewById(R.id.location_group).performClick();
        prefs().putString("city", "北京").commit();
        // The change to 北京 between the taps must not show; the city known when the screen opened
        // comes back.
        a.findViewById(R.id.location_group).performClick();
        assertEquals(View.VISIBLE + "深圳", close.getVisibility() + text(R.id.location_text));
        close.performClick();
        publish("不带位置");
        // With location off, MainHttpUtil sends city as null, HttpUtil drops it, and Backend's
        // form has no city key.
        assertNull(toast("发布成功").get("city"));
    }

    @Test
    public void countsTypedText() {
        ((TextView) a.findViewById(R.id.et_dynamic_text)).setText("你好");
        assertEquals("（2/300）", text(R.id.tv_title_count));
    }

    @Test
    public void configComesFromBackendOnce() {
        String[] kept = {null};
        // The cache filled in open() makes this callback run before getConfig returns, so no wait
        // is needed.
        CommonAppConfig.getInstance().getConfig(bean -> kept[0] = bean.getVideoQiNiuHost());
        assertEquals(HOST + "files/", kept[0]);
    }

    @Test
    public void addAsksKindThenOpensItsPicker() {
        add().performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.action_video).performClick();
        assertEquals(VideoChooseActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
        pickImages("/p/1.jpg");
        add().performClick();
        // The sheet from the video choice is no longer showing, and the image picker opened
        // directly with the camera on, a cap of 9 and the current paths preselected.
        assertFalse(sheet.isShowing());
        Intent image = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("true 9 [/p/1.jpg]", image.getBooleanExtra("show_camera", false) + " " + image.getIntExtra("max_select_count", 0) + " " + image.getStringArrayListExtra("default_list"));
    }

    @Test
    public void imagesAreReplacedDeletedAndCapped() {
        pickImages("/p/1.jpg", "/p/2.jpg", "/p/3.jpg");
        View first = list().getChildAt(0);
        assertEquals(a.getResources().getDimensionPixelOffset(R.dimen.x16), first.getLeft());
        first.findViewById(R.id.btn_del).performClick();
        assertEquals(List.of("/p/2.jpg", "/p/3.jpg"), shown());
        // A new pick replaces the list instead of appending to it; at 9 images add is hidden.
        pickImages("1", "2", "3", "4", "5", "6", "7", "8", "9");
        assertEquals(9 + "" + View.GONE, shown().size() + "" + add().getVisibility());
    }

    @Test
    public void videoShowsAloneUntilDeleted() {
        pick(R.id.action_video, new Intent().putExtra("videoPath", "/v/1.mp4"));
        assertEquals(List.of("/v/1.mp4"), shown());
        // A video fills the list alone and keeps add hidden until it is deleted.
        assertEquals(View.GONE, add().getVisibility());
        list().getChildAt(0).findViewById(R.id.btn_del).performClick();
        add().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void choosesVideoWithinDuration() {
        // Registered under the MediaStore authority "media", so the chooser's query reaches
        // Videos.
        Robolectric.setupContentProvider(Videos.class, "media");
        add().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_video).performClick();
        Activity chooser = Robolectric.buildActivity(VideoChooseActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView videos = chooser.findViewById(R.id.list);
        // Of the durations 10000, 15001 and 15000, two pass, so the chooser got a 15000 ms limit;
        // position 1 is /v/c.mp4, and -1 is RESULT_OK.
        assertEquals(2, videos.getCount());
        videos.performItemClick(null, 1, 1);
        assertEquals("-1 /v/c.mp4 true", shadowOf(chooser).getResultCode() + " " + shadowOf(chooser).getResultIntent().getStringExtra("videoPath") + " " + chooser.isFinishing());
    }

    public static class Videos extends ContentProvider {
        public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
            MatrixCursor videos = new MatrixCursor(columns);
            for (Object[] row : new Object[][]{{"/v/a.mp4", 10000}, {"/v/b.mp4", 15001}, {"/v/c.mp4", 15000}}) {
                videos.addRow(row);
            }
            return videos;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Subscribe
    public void onPublish(PublishEvent event) {
        mEvents++;
    }

    @Test
    public void publishesText() {
        EventBus.getDefault().register(this);
        publish("第一条");
        Map<String, String> d = toast("发布成功");
        EventBus.getDefault().unregister(this);
        // Video is present but empty, hence the two spaces; the screen is not yet finishing when
        // the toast shows.
        assertEquals("第一条  深圳 1 false", d.get("content") + " " + d.get("video") + " " + d.get("city") + " " + mEvents + " " + a.isFinishing());
        // Finishing follows only after a delay in looper time, within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(a.isFinishing());
    }

    @Test
    public void uploadsImagesInOrder() throws Exception {
        pickImages(file("a.jpg"), "/p/gone.jpg");
        publish("两张图");
        // One missing file fails the whole publish with the failure toast.
        toast("发布动态失败，请重试");
        pickImages(file("a.jpg"), file("b.jpg"));
        publish("两张图");
        Map<String, String> d = toast("发布成功");
        // URLs are joined by commas in the order the images were picked.
        assertEquals(FILES + "a.jpg," + FILES + "b.jpg", d.get("images"));
        for (String url : d.get("images").split(",")) {
            assertTrue(url.endsWith(new String(new URL(url).openStream().readAllBytes())));
        }
    }

    @Test
    public void uploadsVideo() throws Exception {
        pick(R.id.action_video, new Intent().putExtra("videoPath", file("v.mp4")));
        publish("视频");
        assertEquals(FILES + "v.mp4", toast("发布成功").get("video"));
    }

    @Test
    public void failuresLetPublishBePressedAgain() throws Exception {
        int before = Backend.DYNAMICS.size();
        publish("");
        // Empty text is rejected at once without a request, so no wait is needed.
        assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
        pickImages(file("c.jpg"));
        publish("长".repeat(301));
        // Over 300 chars, Backend answers code 1001 and its msg becomes the toast; the loading
        // dialog must be gone.
        toast("动态内容不能超过300字");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        publish("短");
        assertEquals(FILES + "c.jpg", toast("发布成功").get("images"));
        assertEquals(before + 1, Backend.DYNAMICS.size());
        publish("长".repeat(301));
        toast("动态内容不能超过300字");
        list().getChildAt(0).findViewById(R.id.btn_del).performClick();
        publish("无图");
        // With the last image deleted no media is sent, yet video still arrives as an empty value.
        assertEquals("", toast("发布成功").get("video"));
        prefs().putString("host", "http://127.0.0.1:1/").commit();
        // The request to port 1 fails and HttpUtil calls onError, which gives the failure toast.
        publish("无人应答");
        toast("发布动态失败，请重试");
    }
}
