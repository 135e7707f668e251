/*
 * Robolectric tests that drive the app's content screens end to end. Each test logs in through
 * AppSession, opens a node by id, taps views and menus, then polls the screen and the server-side
 * state that AppSession exposes (serverNodes, serverNode, stub.state) until the expected change
 * appears. Lists are read through their BaseCatalogAdapter, so titles can be checked before rows
 * are laid out; row and texts lay views out first so view holders and children exist. Create and
 * edit flows share openDialog, which taps a floating button by its label and returns the
 * CreateNodeFragment it opens, and every submit here goes through the dialog toolbar's add action.
 * Tests that need another user or institution close the setUp session and log in again.
 */
package dk.daltario.stp.dialognet.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.CategoryFragment;
import dk.daltario.stp.dialognet.ui.fragment.DashboardFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DashboardDetailsFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailCommentsFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailContentFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsCommonFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsPdfFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsSubscribersFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateCommentFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateNodeFragment;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;
import dk.daltario.stp.video2.ui.activity.StpVideoActivity;
import dk.daltario.stp.video2.entity.extension.SupportedSource;
import dk.daltario.stp.pdf.MuPDFReaderView;
import dk.daltario.stp.pdf.ui.widget.StpPdfView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content screens as the app opens them, for Anna (101) at Solhaven (2001) against the backend
 * stand-in's seed: category 3001 "Nyheder" holds Anna's articles 4001 and 4002; event 4003 "Banko"
 * (3002) has a comment by Anna and Bo as subscriber, Bo's event 4004 "Gåtur" has no icon; the
 * dashboard 3004 holds messages 4007 (coloured, with Bo's comment 5001) and 4008; the documents 3007
 * hold the two-page PDF 4009, the Office document 4010 and the PDF 4011 whose file the server doesn't have.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * The current login; some tests replace it, and tearDown closes whichever session is set at
     * the end.
     */
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        session = AppSession.login("anna", "anna123", "1001", "2001");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Job: a category lists the server's items; opening one shows its details with its content. */
    @Test
    public void categoryListsTheServersItemsAndOpensOne() throws Exception {
        AppCompatActivity activity = session.open(3001);
        assertTrue(AppSession.content(activity) instanceof CategoryFragment);
        // Waits until the list shows exactly 2 titles, the category's two seeded articles.
        RecyclerView list = shownList(activity, 2);
        // Compared as sets, so the order of the rows isn't part of the check.
        assertEquals(new HashSet<>(Arrays.asList("Sommerfest i haven", "Husorden")), new HashSet<>(titles(list)));

        // The click goes to the row's root view, which opens the details.
        session.click(row(list, "Sommerfest i haven").findViewById(R.id.news_item_root));
        Fragment details = AppSession.content(activity);
        assertTrue(details instanceof DetailsCommonFragment);
        assertEquals("Sommerfest i haven", text(details.getView(), R.id.details_title));
        // The expected body is node 4001's stored HTML turned into plain text and trimmed, the
        // same form that text() returns.
        assertEquals(Html.fromHtml(session.node(4001).getText()).toString().trim(), text(details.getView(), R.id.detail_content_text));
    }

    /**
     * Job: a category holding a category opens and lists its child: Birkely's (2002) 3102 "Hverdag" holds the category
     * 3103 "Opslag", whose row shows the placeholder collage of its own articles 4102 and 4103.
     */
    @Test
    public void categoryHoldingACategoryListsIt() throws Exception {
        // Logs in again for institution 2002, where node 3102 lives.
        session.close();
        session = AppSession.login("anna", "anna123", "1001", "2002");
        AppCompatActivity activity = session.open(3102);
        assertTrue(AppSession.content(activity) instanceof CategoryFragment);
        RecyclerView list = shownList(activity, 2);
        assertEquals("Opslag", text(row(list, "Opslag"), R.id.news_item_title));
    }

    /** Rule: an item's home is the node whose child ids hold the item's parent id whole, not inside a longer id. */
    @Test
    public void homeIsFoundByTheWholeParentId() {
        // The child ids "123" contain 12 only inside a longer id, while "7,12" hold it as a whole
        // entry, so only home may be returned even though longer comes first in the list.
        NodeEntity longer = new NodeEntity();
        longer.setChildIds("123");
        NodeEntity home = new NodeEntity();
        home.setChildIds("7,12");
        NodeEntity item = new NodeEntity();
        item.setParentId(12);
        assertSame(home, NodeUtils.findHomeNode(item, Arrays.asList(longer, home)));
    }

    /** Job: an event's details show its content, its comments and its subscribers as tabs. */
    @Test
    public void eventDetailsShowCommentsAndSubscribers() throws Exception {
        AppCompatActivity activity = session.open(4003);
        DetailsCommonFragment details = (DetailsCommonFragment) AppSession.content(activity);
        android.support.design.widget.TabLayout tabs = details.getView().findViewById(R.id.tab_layout);
        // Three tabs: content, comments and subscribers.
        assertEquals(3, tabs.getTabCount());
        final DetailCommentsFragment comments = AppSession.find(activity, DetailCommentsFragment.class);
        // The callable returns null while no comment title is shown, so the comparison is made
        // only once the tab has loaded its names.
        assertEquals(Arrays.asList("Anna Jensen"), session.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> names = texts(comments.getView(), R.id.comment_title);
                return names.isEmpty() ? null : names;
            }
        }));
        final DetailsSubscribersFragment subscribers = AppSession.find(activity, DetailsSubscribersFragment.class);
        assertEquals(Arrays.asList("Bo Nielsen"), session.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> names = texts(subscribers.getView(), R.id.subscriber_name);
                return names.isEmpty() ? null : names;
            }
        }));
    }

    /** Job: a written comment reaches the server and shows in the item's comments. */
    @Test
    public void writtenCommentReachesTheServerAndShows() throws Exception {
        AppCompatActivity activity = session.open(4003);
        DetailCommentsFragment comments = AppSession.find(activity, DetailCommentsFragment.class);
        // The send button on the comments tab opens the comment dialog.
        session.click(comments.getView().findViewById(R.id.send_comment_fab));
        CreateCommentFragment dialog = AppSession.find(activity, CreateCommentFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.add_comment_message_text)).setText("Vi glæder os");
        // Submits through the dialog toolbar's add action.
        session.menu((Toolbar) dialog.getView().findViewById(R.id.toolbar), R.id.action_add);

        // Polls the server's nodes until one carries the written text in fldText, then checks that
        // it was stored as a comment under event 4003.
        JsonObject sent = session.waitFor(serverNode("fldText", "Vi glæder os"));
        assertEquals("docComment", sent.get("type").getAsString());
        assertEquals(4003, sent.get("parentId").getAsLong());
        // The comments tab is read again once the server holds the node.
        assertTrue(texts(comments.getView(), R.id.comment_text).contains("Vi glæder os"));
    }

    /** Job: a new article with a title reaches the server and shows in the category. */
    @Test
    public void createdArticleReachesTheServerAndShows() throws Exception {
        AppCompatActivity activity = session.open(3001);
        // Waits for the two seeded rows before the dialog opens, so a later count of 3 means
        // exactly one row was added.
        shownList(activity, 2);
        CreateNodeFragment dialog = openCreateArticle(activity);
        ((EditText) dialog.getView().findViewById(R.id.title_edit_text)).setText("Julefrokost");
        ((EditText) dialog.getView().findViewById(R.id.description_edit_text)).setText("Den 20. december");
        session.menu((Toolbar) dialog.getView().findViewById(R.id.toolbar), R.id.action_add);

        JsonObject sent = session.waitFor(serverNode("title", "Julefrokost"));
        assertEquals("docArticle", sent.get("type").getAsString());
        assertEquals(3001, sent.get("parentId").getAsLong());
        // Waits for three titles, the two seeded articles and the new one.
        assertTrue(titles(shownList(activity, 3)).contains("Julefrokost"));
    }

    /** Rule: a user allowed one kind of item, as Bo articles, gets a single create button, which opens the create screen. */
    @Test
    public void singleCreateButtonOpensTheCreateScreen() throws Exception {
        session.close();
        // Logs in as the other seeded user, who in this seed may create only articles.
        session = AppSession.login("bo", "bo123", "1001", "2001");
        AppCompatActivity activity = session.open(3001);
        ViewGroup buttons = activity.findViewById(R.id.list_button_container);
        // A single child in the container is the one button, not a menu of buttons.
        assertEquals(1, buttons.getChildCount());
        session.click(buttons.getChildAt(0));
        assertNotNull(AppSession.find(activity, CreateNodeFragment.class));
    }

    /** Rule: an article without a title is refused with a message and nothing is sent. */
    @Test
    public void articleWithoutTitleIsRefused() throws Exception {
        AppCompatActivity activity = session.open(3001);
        shownList(activity, 2);
        // Counts the server's nodes before submitting, so the last check shows that nothing was
        // sent.
        int before = session.serverNodes().size();
        CreateNodeFragment dialog = openCreateArticle(activity);
        ((EditText) dialog.getView().findViewById(R.id.description_edit_text)).setText("Uden titel");
        session.menu((Toolbar) dialog.getView().findViewById(R.id.toolbar), R.id.action_add);

        // The toast holds the empty-title message, and the dialog stays added so the input can
        // still be corrected.
        assertEquals(activity.getString(R.string.create_screen_empty_title_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertEquals(before, session.serverNodes().size());
    }

    /** Job: editing an own item's title reaches the server and shows in the list. */
    @Test
    public void editedOwnItemReachesTheServer() throws Exception {
        AppCompatActivity activity = session.open(3001);
        RecyclerView list = shownList(activity, 2);
        // The row's rename view opens the edit dialog already filled with the current title.
        session.click(row(list, "Sommerfest i haven").findViewById(R.id.news_item_rename));
        CreateNodeFragment dialog = AppSession.find(activity, CreateNodeFragment.class);
        EditText title = dialog.getView().findViewById(R.id.title_edit_text);
        assertEquals("Sommerfest i haven", title.getText().toString());
        title.setText("Sommerfest i gården");
        session.menu((Toolbar) dialog.getView().findViewById(R.id.toolbar), R.id.action_add);

        // The node with the new title has id 4001, so the edit updated the item rather than
        // creating a new one.
        assertEquals(4001, session.waitFor(serverNode("title", "Sommerfest i gården")).get("id").getAsLong());
        assertTrue(titles(shownList(activity, 2)).contains("Sommerfest i gården"));
    }

    /** Job: deleting an own item, once confirmed, removes it on the server and from the list. */
    @Test
    public void deletedOwnItemLeavesTheServer() throws Exception {
        AppCompatActivity activity = session.open(3001);
        RecyclerView list = shownList(activity, 2);
        // The delete view opens a MaterialDialog, whose positive button confirms the delete;
        // settle then runs the work that the click posted.
        session.click(row(list, "Sommerfest i haven").findViewById(R.id.news_item_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        session.settle();

        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.serverNode("title", "Sommerfest i haven") == null;
            }
        });
        // The list read before the delete is checked again, and only the other article remains.
        assertEquals(Arrays.asList("Husorden"), titles(list));
    }

    /** Job: subscribing to an event adds the user to its subscribers, on the server and on screen. */
    @Test
    public void subscribingAddsTheUserToTheSubscribers() throws Exception {
        AppCompatActivity activity = session.open(4003);
        final DetailsSubscribersFragment subscribers = AppSession.find(activity, DetailsSubscribersFragment.class);
        final View fab = subscribers.getView().findViewById(R.id.subscribe_fab);
        // Waits until the subscribe button is visible before tapping it.
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fab.getVisibility() == View.VISIBLE;
            }
        });
        session.click(fab);

        // Looks for a subscriber node under event 4003 owned by user 101; ownerId is compared as a
        // string.
        JsonObject sent = session.waitFor(new Callable<JsonObject>() {
            @Override
            public JsonObject call() {
                for (JsonObject node : session.serverNodes()) {
                    if ("docSubscriber".equals(node.get("type").getAsString()) && node.get("parentId").getAsLong() == 4003
                            && "101".equals(node.get("ownerId").getAsString())) return node;
                }
                return null;
            }
        });
        assertNotNull(sent);
        // The subscribers tab then lists the logged-in user's own name.
        assertTrue(texts(subscribers.getView(), R.id.subscriber_name).contains("Anna Jensen"));
    }

    /** Job: the dashboard lists the messages; one opens with its comments. */
    @Test
    public void dashboardMessageOpensWithItsComments() throws Exception {
        AppCompatActivity activity = session.open(3004);
        assertTrue(AppSession.content(activity) instanceof DashboardFragment);
        RecyclerView list = shownList(activity, 2);
        assertEquals(new HashSet<>(Arrays.asList("Husk personalemøde", "Vagtplanen er opdateret")), new HashSet<>(titles(list)));

        // The row's click view opens the message details.
        session.click(row(list, "Husk personalemøde").findViewById(R.id.message_click_view));
        final Fragment details = AppSession.content(activity);
        assertTrue(details instanceof DashboardDetailsFragment);
        assertEquals("Husk personalemøde", text(details.getView(), R.id.message_subject));
        // The expected comment is node 5001's stored HTML as trimmed plain text; the details'
        // comments are polled until it appears.
        final String comment = Html.fromHtml(session.node(5001).getText()).toString().trim();
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(details.getView(), R.id.comment_text).contains(comment);
            }
        });
    }

    /** Job: another user's new item shows its marker in its category, and loses it once opened. */
    @Test
    public void newItemOfAnotherUserIsMarkedUntilOpened() throws Exception {
        session.close();
        // Logs in as the other seeded user, for whom article 4001 is someone else's new item.
        session = AppSession.login("bo", "bo123", "1001", "2001");
        RecyclerView list = shownList(session.open(3001), 2);
        // Lets pending work finish so the marker's visibility is final before it is read.
        session.settle();
        assertEquals(View.VISIBLE, row(list, "Sommerfest i haven").findViewById(R.id.news_item_notification).getVisibility());

        session.click(row(list, "Sommerfest i haven").findViewById(R.id.news_item_root));
        // Opens the category again for a fresh list after the item was opened; the marker must now
        // be GONE.
        list = shownList(session.open(3001), 2);
        session.settle();
        assertEquals(View.GONE, row(list, "Sommerfest i haven").findViewById(R.id.news_item_notification).getVisibility());
    }

    /** Job: opening a new board message sends its read mark; the server holds it and Home's badge count drops. */
    @Test
    public void openedBoardMessageIsMarkedRead() throws Exception {
        RecyclerView list = shownList(session.open(3004), 2);
        session.settle();
        // One new item counted in board 3004 before any message is opened.
        assertEquals(1, session.dao().getNewItemsCount(session.node(3004)));

        session.click(row(list, "Vagtplanen er opdateret").findViewById(R.id.message_click_view));
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the server's reads record for user 101 holds message 4008.
                return session.stub.state().getAsJsonObject("reads").getAsJsonArray("101").contains(new JsonPrimitive(4008));
            }
        });
        // Once the read mark is held, the new-items count for 3004 drops to zero.
        assertEquals(0, session.dao().getNewItemsCount(session.node(3004)));
    }

    /** Job: a video taken on the create screen is uploaded, and its details play it as a direct link. */
    @Test
    public void uploadedVideoPlaysAsDirectLink() throws Exception {
        // Grants camera, audio and storage permissions up front, so the app's permission checks
        // pass without prompts.
        shadowOf(session.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppCompatActivity activity = session.open(3001);
        shownList(activity, 2);
        CreateNodeFragment dialog = openCreateArticle(activity);
        ((EditText) dialog.getView().findViewById(R.id.title_edit_text)).setText("Sommerfesten på film");
        session.click(dialog.getView().findViewById(R.id.photo_picker_button));
        // Picks the video source and then the option to record one, which starts an activity for a
        // result.
        choose(activity.getString(R.string.media_source_video));
        choose(activity.getString(R.string.media_source_create));
        // Writes a short file into the cache folder; only its path is passed back to the activity.
        File clip = new File(session.app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), "a short clip".getBytes());
        // Delivers RESULT_OK for the intent of the activity that was started, with the file path
        // in the extra key the app reads.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("dk.daltario.stp.camera_video_file_path", clip.getPath()));
        session.menu((Toolbar) dialog.getView().findViewById(R.id.toolbar), R.id.action_add);
        // The stored type shows that the item was sent as a video article.
        assertEquals("docArticleVideo", session.waitFor(serverNode("title", "Sommerfesten på film")).get("type").getAsString());

        // Now three rows; the new one opens its details.
        session.click(row(shownList(activity, 3), "Sommerfesten på film").findViewById(R.id.news_item_root));
        final View play = AppSession.find(activity, DetailContentFragment.class).getView().findViewById(R.id.play_button);
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return play.getVisibility() == View.VISIBLE;
            }
        });
        session.click(play);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(StpVideoActivity.class.getName(), player.getComponent().getClassName());
        // The player is started as StpVideoActivity with a DirectLink source.
        assertEquals(SupportedSource.DirectLink, player.getSerializableExtra("source"));
    }

    /** Picks the row labelled text in the list dialog shown last. */
    private void choose(String text) throws Exception {
        ListView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Clicks each row whose text equals text, giving it a freshly made view; settle then
            // runs whatever the click posted.
            if (text.equals(rows.getAdapter().getItem(i).toString())) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        session.settle();
    }

    /** Job: a PDF item's tab downloads the file and shows its pages. */
    @Test
    public void pdfItemDownloadsAndShowsItsPages() throws Exception {
        final ViewGroup viewer = (ViewGroup) openDocument(4009).findViewById(R.id.pdf_component);
        MuPDFReaderView pages = session.waitFor(new Callable<MuPDFReaderView>() {
            @Override
            public MuPDFReaderView call() {
                // The reader is the second child of the viewer's first child; the poll returns
                // null until that child is a MuPDFReaderView.
                View child = ((ViewGroup) viewer.getChildAt(0)).getChildAt(1);
                return child instanceof MuPDFReaderView ? (MuPDFReaderView) child : null;
            }
        });
        // Two pages in the adapter, and the counter shows the first of two.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("1/2", text(viewer, R.id.pageCounter));
    }

    /** Job: an Office document item downloads its file into the app's folder and opens its address in the web view. */
    @Test
    public void officeDocumentDownloadsAndOpensInTheWebView() throws Exception {
        final WebView web = openDocument(4010).findViewById(R.id.ms_office_component);
        // The web view's last loaded URL must equal the link NodeUtils builds for "811".
        assertEquals(NodeUtils.getImageLink("811"), session.waitFor(new Callable<String>() {
            @Override
            public String call() {
                return shadowOf(web).getLastLoadedUrl();
            }
        }));
        // The file is saved under the name "Vagtplan uge 1" in the app's OFFICE external files
        // folder, and its bytes are compared as UTF-8 text.
        File file = new File(session.app.getExternalFilesDir("OFFICE"), "Vagtplan uge 1");
        assertEquals("Vagtplan uge 1", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** Error path: a PDF whose download the server answers with 404 ends as a failed download: no pages, no crash. */
    @Test
    public void pdfWhoseDownloadFailsShowsNoPages() throws Exception {
        StpPdfView viewer = openDocument(4011).findViewById(R.id.pdf_component);
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when exactly one download request was made and no receiver for
                // ACTION_DOWNLOAD_COMPLETE is still registered.
                return shadowOf((DownloadManager) session.app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1
                        && shadowOf(session.app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty();
            }
        });
        // The viewer ends with no file path and no page counter view.
        assertNull(viewer.getFilePath());
        assertNull(viewer.findViewById(R.id.pageCounter));
    }

    /** Opens the document item with storage access allowed; returns its PDF tab's view. */
    private View openDocument(long id) throws Exception {
        // Grants only the storage permissions before opening the item.
        shadowOf(session.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return AppSession.find(session.open(id), DetailsPdfFragment.class).getView();
    }

    /** Job: an event edited from its details reaches the server; the details settle with their tabs. */
    @Test
    public void eventEditedFromItsDetailsReachesTheServer() throws Exception {
        AppCompatActivity activity = session.open(4003);
        View details = AppSession.content(activity).getView();
        final TabLayout tabs = details.findViewById(R.id.tab_layout);
        // A one-element array, so the anonymous listener can change the count.
        final int[] selections = {0};
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs that never settle would hold the main loop for ever: at a hundred selections their listeners go.
                if (++selections[0] == 100) tabs.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted rather than run inside the callback, so the listener list isn't
                        // changed while the tab layout is calling its listeners.
                        tabs.clearOnTabSelectedListeners();
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        CreateNodeFragment dialog = openEdit(activity);
        ((EditText) dialog.getView().findViewById(R.id.title_edit_text)).setText("Banko i salen");
        session.menu((Toolbar) dialog.getView().findViewById(R.id.toolbar), R.id.action_add);

        assertEquals(4003, session.waitFor(serverNode("title", "Banko i salen")).get("id").getAsLong());
        // Fewer than 100 selections means the tabs stopped switching on their own.
        assertTrue("the tabs never settle", selections[0] < 100);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Banko i salen", text(details, R.id.details_title));
    }

    /** Job: an event saved without an icon opens for edit. */
    @Test
    public void eventWithoutIconOpensForEdit() throws Exception {
        session.close();
        // Logs in as the owner of event 4004, which has no icon.
        session = AppSession.login("bo", "bo123", "1001", "2001");
        CreateNodeFragment dialog = openEdit(session.open(4004));
        assertEquals("Gåtur", ((EditText) dialog.getView().findViewById(R.id.title_edit_text)).getText().toString());
    }

    /** Job: a message edited from the board's row menu keeps its colour on the server. */
    @Test
    public void editedMessageKeepsItsColour() throws Exception {
        AppCompatActivity activity = session.open(3004);
        // The row's menu view opens a popup whose first item is the edit action.
        session.click(row(shownList(activity, 2), "Husk personalemøde").findViewById(R.id.message_menu));
        // The popup's content is a ListView of MenuItems; clicking position 0 with a null view
        // picks the edit item.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.detail_screen_edit_label), ((MenuItem) menu.getItemAtPosition(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);
        session.settle();
        CreateNodeFragment dialog = AppSession.find(activity, CreateNodeFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.title_edit_text)).setText("Husk personalemøde i dag");
        session.menu((Toolbar) dialog.getView().findViewById(R.id.toolbar), R.id.action_add);

        // The colour field sent with the edit still holds the message's stored colour.
        assertEquals("#fb6b4f", session.waitFor(serverNode("title", "Husk personalemøde i dag")).get("fldColor").getAsString());
    }

    private CreateNodeFragment openCreateArticle(AppCompatActivity activity) throws Exception {
        // The container's first child is taken as a FloatingActionMenu, and its new-article button
        // is tapped.
        FloatingActionMenu menu = (FloatingActionMenu) ((ViewGroup) activity.findViewById(R.id.list_button_container)).getChildAt(0);
        return openDialog(activity, menu, R.string.general_new_article_label);
    }

    /** Opens the edit dialog from the shown item's details. */
    private CreateNodeFragment openEdit(AppCompatActivity activity) throws Exception {
        View content = AppSession.find(activity, DetailContentFragment.class).getView();
        return openDialog(activity, (FloatingActionMenu) content.findViewById(R.id.floating_action_menu_details_content),
                R.string.detail_screen_edit_label);
    }

    /** Taps the menu's button with the label and returns the create/edit dialog it opens. */
    private CreateNodeFragment openDialog(AppCompatActivity activity, FloatingActionMenu menu, int label) throws Exception {
        // Each child button whose label matches is tapped; when none matches, nothing is tapped
        // before the lookup.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && activity.getString(label).equals(((FloatingActionButton) child).getLabelText())) {
                session.click(child);
            }
        }
        return AppSession.find(activity, CreateNodeFragment.class);
    }

    /**
     * Polls until the adapter lists exactly rows titles, then returns the list; any other count
     * keeps it polling.
     */
    private RecyclerView shownList(AppCompatActivity activity, final int rows) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        return session.waitFor(new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                return titles(list).size() == rows ? list : null;
            }
        });
    }

    /**
     * Wraps the lookup so that waitFor can poll until the server holds a node with that key and
     * value.
     */
    private Callable<JsonObject> serverNode(final String key, final String value) {
        return new Callable<JsonObject>() {
            @Override
            public JsonObject call() {
                return session.serverNode(key, value);
            }
        };
    }

    /**
     * Reads titles from the adapter's items, not from views, so rows need not be laid out; with no
     * adapter the list is empty.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        BaseCatalogAdapter adapter = (BaseCatalogAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            titles.add(((NodeEntity) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Lays the list out first, so that a view holder exists for the position of the title.
     */
    static View row(RecyclerView list, String title) {
        AppSession.layout(list);
        return list.findViewHolderForAdapterPosition(titles(list).indexOf(title)).itemView;
    }

    /**
     * Trimmed so that whitespace left from HTML text doesn't affect comparisons.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** The texts of every view with the id under root, laid out first. */
    static List<String> texts(View root, int id) {
        AppSession.layout(root);
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    /**
     * Depth-first in child order, so texts come out in layout order.
     */
    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
