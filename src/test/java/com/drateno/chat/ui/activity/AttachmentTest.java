/*
 * Drives attachment flows end to end under Robolectric: picking a file through the chat's chooser
 * and preview screens, refusing an oversized file, downloading and opening a received document,
 * refusing an attachment to a user without media, and the read report of a group message. Each
 * test starts from the home screen and connected peer that the base class sets up. Robolectric
 * records the intents an activity starts but does not launch them, so the helpers build each next
 * activity from the recorded intent and hand results back by hand. Outcomes are checked both on
 * screen and in what the peer receives or can fetch.
 */
package com.drateno.chat.ui.activity;

import static com.drateno.chat.TestSupport.await;
import static com.drateno.chat.TestSupport.click;
import static com.drateno.chat.TestSupport.idle;
import static com.drateno.chat.TestSupport.loginAs;
import static com.drateno.chat.TestSupport.runStartedServices;
import static com.drateno.chat.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.adapters.MessageAdapter;
import com.drateno.chat.core.model.Attachment;
import com.drateno.chat.core.model.ForwardMessage;
import com.drateno.chat.utils.AppConstants;
import com.drateno.chat.utils.SessionUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends ChatTestBase {

    /**
     * JUnit creates a fresh temporary folder for each test and deletes it afterwards, so the
     * picked files never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /* The newest message's row, once the list has laid it out. */
    private View newestRow(final MessageAdapter messages) throws Exception {
        final RecyclerView list = chat.findViewById(R.id.singleChatMessagesLV);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out that
        // position, so the wait keeps the next line from throwing a NullPointerException on a
        // freshly added message.
        await(() -> list.findViewHolderForAdapterPosition(messages.getItemCount() - 1) != null);
        return list.findViewHolderForAdapterPosition(messages.getItemCount() - 1).itemView;
    }

    /* Picks the file in the chooser that the attach button opens, and sends it from the preview screen. */
    private void pickAndSend(File file) {
        // The order matters: each getNextStartedActivityForResult call consumes one recorded
        // intent. The first is the chooser, which gets RESULT_OK with the file's Uri. The second
        // is the preview the chat starts in response. The preview's own result code and intent are
        // then fed back to the chat as if the system had delivered them.
        click(chat, R.id.singleChatUploadAttachmentIV);
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request).setup().get();
        // The preview's file list must show the picked file's name first, which proves the chooser
        // result reached the preview request.
        assertEquals(file.getName(), ((ListView) preview.findViewById(R.id.previewFilesLV)).getAdapter().getItem(0));
        click(preview, R.id.previewSendBT);
        shadowOf(chat).receiveResult(request, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    @Test
    public void aPickedFileShowsInTheChatAndReachesThePeer() throws Exception {
        final MessageAdapter messages = openChat("Vikram Singh");
        final List<Thread> adders = new CopyOnWriteArrayList<>();
        // Swaps in a list that records the thread of every add. The test can then prove the new
        // message was added exactly once, on the main thread.
        messages.messages = new ArrayList<ForwardMessage>(messages.messages) {
            @Override
            public boolean add(ForwardMessage message) {
                adders.add(Thread.currentThread());
                return super.add(message);
            }
        };
        File file = folder.newFile("demo-plan.txt");
        byte[] content = "Slides first, then the live demo".getBytes("UTF-8");
        Files.write(file.toPath(), content);
        pickAndSend(file);
        await(() -> newest(messages).getAttachments() != null);
        // Idling the main looper runs any posts still queued after the attachment appears, so a
        // late second add would also be recorded before the check.
        idle();
        // A list holding only the main looper's thread fails both if the add happened on a
        // background thread and if the message was added twice.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), adders);
        // The size in the label is the UTF-8 byte count of the content: "Slides first, then the
        // live demo" is 32 single-byte characters, hence "(32 B)".
        assertEquals("demo-plan.txt (32 B)", ((TextView) newestRow(messages).findViewById(R.id.messageAttachmentNameTV)).getText().toString());

        // The upload runs in a service the screen starts, so each poll runs the started services
        // before checking whether any frame the peer holds names the file.
        await(() -> {
            runStartedServices();
            return vikram.frames.toString().contains("demo-plan.txt");
        });
        String url = vikram.awaitFrame("message", "demo-plan.txt").getAsJsonArray("attachments").get(0).getAsJsonObject()
                .get("url").getAsString();
        // The attachment url in the frame begins with "/rms". Stripping that prefix gives the path
        // the peer's rms helper expects. The fetched data is base64 and must decode to the exact
        // bytes that were written.
        JsonObject download = vikram.rms("GET", url.substring("/rms".length()), null).getAsJsonObject();
        assertArrayEquals(content, Base64.getDecoder().decode(download.get("data").getAsString()));
    }

    @Test
    public void aFileOverTheSizeLimitIsRefused() throws Exception {
        MessageAdapter messages = openChat("Vikram Singh");
        int count = messages.getItemCount();
        File file = folder.newFile("site-visit.mp4");
        try (RandomAccessFile video = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing data: 50 × 1024 × 1024 = 52,428,800 bytes.
            // The long literal keeps the product in long arithmetic.
            video.setLength(50L * 1024 * 1024);
        }
        pickAndSend(file);
        // The refusal toast is the size-error string formatted with the file's name.
        assertEquals(chat.getString(R.string.err_invalid_file_size, "site-visit.mp4"), ShadowToast.getTextOfLatestToast());
        // The short sleep and idle give any work the send might have started time to add a
        // message; an unchanged item count shows nothing was added.
        Thread.sleep(200);
        idle();
        assertEquals(count, messages.getItemCount());
    }

    /* Vikram sends Asha the document minutes.pdf, kept at the url. */
    private void receiveMinutes(long attachmentId, JsonElement url) throws Exception {
        // Builds one attachment with the given id and url. The url may be a JsonNull element,
        // which Gson's add stores as a JSON null. It is wrapped in a message to receiver 101, chat
        // type 0, with null text, and posted through the peer's account.
        JsonObject attachment = new JsonObject();
        attachment.addProperty("attachmentId", attachmentId);
        attachment.addProperty("fileName", "minutes.pdf");
        attachment.addProperty("fileType", "document");
        attachment.add("url", url);
        JsonObject message = textMessage(101, 0, null);
        message.add("attachments", new JsonArray());
        message.getAsJsonArray("attachments").add(attachment);
        vikram.rms("POST", "/messages", message);
    }

    @Test
    public void openingAReceivedAttachmentDownloadsAndOpensIt() throws Exception {
        final MessageAdapter messages = openChat("Vikram Singh");
        byte[] content = "Minutes of the client meeting".getBytes("UTF-8");
        JsonObject upload = new JsonObject();
        upload.addProperty("fileName", "minutes.pdf");
        upload.addProperty("fileType", "document");
        upload.addProperty("data", Base64.getEncoder().encodeToString(content));
        // A fresh Attachment supplies the id. The same id later derives the downloaded file's
        // name, so the message and the expected file must use this one value.
        long attachmentId = new Attachment().getAttachmentId();
        // Uploading the base64 content first gives a url under which the download can actually
        // find the bytes.
        receiveMinutes(attachmentId, vikram.rms("POST", "/attachments", upload).getAsJsonObject().get("url"));
        await(() -> newest(messages).getAttachments() != null);

        newestRow(messages).findViewById(R.id.messageAttachmentLL).performClick();
        // Tapping the attachment starts the download activity from the chat, so that activity is
        // built from the intent the chat recorded.
        DownloadAttachmentActivity opener = Robolectric.buildActivity(DownloadAttachmentActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // The opener finishes itself once it has started the viewer, so waiting for isFinishing
        // also waits for the download.
        await(opener::isFinishing);
        Intent view = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer is another app's activity, so the content Uri must carry the read-grant flag
        // or that app could not open the file.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file is expected under the storage path's download directory, named from the
        // original file name and the attachment id.
        File downloaded = new File(SessionUtils.getStoragePath() + "/" + AppConstants.DOWNLOAD_DIR,
                ValidationUtils.generateFileName("minutes.pdf", attachmentId));
        // The viewer must get the FileProvider content Uri for that file under the app's
        // authority, not a file Uri.
        assertEquals(FileProvider.getUriForFile(opener, "com.digit.ping.fileprovider", downloaded), view.getData());
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void aUserWithoutMediaIsRefusedAnAttachment() throws Exception {
        // The message is posted with a null url before anyone logs in. The test then logs in as
        // the peer's account, for whom this message is the newest in the chat with the other user.
        receiveMinutes(new Attachment().getAttachmentId(), null);
        loginAs("vikram.singh@ping.example", "Secret456");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The test waits for the settings row to become visible before opening a chat, so the home
        // screen has finished loading for the newly logged-in user.
        await(() -> home.findViewById(R.id.settingRL).getVisibility() == View.VISIBLE);
        MessageAdapter messages = openChat("Asha Rao");
        newestRow(messages).findViewById(R.id.messageAttachmentLL).performClick();
        // Tapping the attachment must end in the no-authorization toast for this account.
        assertEquals(chat.getString(R.string.msg_no_authorization), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReadReportOfAGroupMessageListsWhoReadItAndWhen() throws Exception {
        final MessageAdapter messages = openChat("Field Team");
        send("Kick-off at ten");
        // The message id the server assigned is read from the frame the peer received. The peer
        // needs it to report the read.
        long messageId = vikram.awaitFrame("message", "Kick-off at ten").get("messageId").getAsLong();
        // The two clock readings bracket the moment the read is reported. Whatever time the report
        // shows must fall between them.
        long before = System.currentTimeMillis();
        // The peer reports reading the message in group 501 (chat type 1) with an iq frame, then
        // waits for the matching iq frame to come back.
        vikram.send("{\"messageType\":4,\"action\":\"UpdateChatStatusReadV2\",\"data\":{\"contactId\":501,\"chatType\":1,\"messageId\":"
                + messageId + "}}");
        vikram.awaitFrame("iq", "UpdateChatStatusReadV2");
        long after = System.currentTimeMillis();
        // The test waits until the message reports sync status 0 before opening its context menu.
        await(() -> newest(messages).getSyncStatus() == 0);

        newestRow(messages).performLongClick();
        idle();
        shadowOf(chat).clickMenuItem(R.id.groupReadInfoMI);
        ReadMessageReportActivity report = Robolectric.buildActivity(ReadMessageReportActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        final RecyclerView readers = report.findViewById(R.id.readReportRV);
        await(() -> readers.getAdapter().getItemCount() == 1);
        View row = readers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Vikram Singh", ((TextView) row.findViewById(R.id.contactNameTV)).getText().toString());
        String time = ((TextView) row.findViewById(R.id.timeTV)).getText().toString();
        // Accepting the formatted value of either bound keeps the check stable if the formatted
        // time changes between the two readings. The message argument shows the actual value on
        // failure.
        assertTrue(time, time.equals(ValidationUtils.formatTime(before)) || time.equals(ValidationUtils.formatTime(after)));
    }
}
