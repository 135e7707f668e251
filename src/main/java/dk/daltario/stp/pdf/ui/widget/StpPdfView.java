/*
 * Compound view that shows a PDF with MuPDF, fetching it first through DownloadManager when no
 * local copy is found. setup stores the document and activity and calls addPdf, which asks getFile
 * for a local path; getFile either returns an existing file's path or starts a download and
 * returns null. While downloading, a background thread polls progress into the progress bar, and
 * the broadcast receiver calls addPdf again once the download succeeds. When a path exists, addPdf
 * builds the reader view and a bottom control bar whose seek bar, buttons and page counter stay in
 * step with the reader and are reported to the listener.
 */
package dk.daltario.stp.pdf.ui.widget;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.daltario.stp.pdf.FilePicker;
import dk.daltario.stp.pdf.MuPDFCore;
import dk.daltario.stp.pdf.MuPDFPageAdapter;
import dk.daltario.stp.pdf.MuPDFReaderView;
import dk.daltario.stp.pdf.R;
import dk.daltario.stp.pdf.entity.PdfDocument;
import dk.daltario.stp.pdf.event.OnPdfDocumentEventListener;
import dk.daltario.stp.pdf.ui.view.NumberProgressBar;
import dk.daltario.stp.pdf.utils.PdfUtils;

import java.io.File;

public class StpPdfView extends LinearLayout {

    public static final String TAG = "PdfView";
    /**
     * Set only by setup; it registers the download receiver and runs progress updates on the UI
     * thread, so setup must come before anything that downloads.
     */
    private Activity activity;
    private MuPDFCore pdfCore;
    private RelativeLayout pdfContainer;
    private MuPDFReaderView pdfView;
    private LayoutInflater layoutInflater;

    /**
     * Subfolder name used both for the directory made in download and for the download
     * destination.
     */
    private static String PDF_STORAGE_FOLDER = "pdf";
    private int currentControls = 2;
    /**
     * Id of the current DownloadManager request, shared by the receiver and the polling thread to
     * pick the right row.
     */
    private long enqueue;
    private DownloadManager downloadManager;
    private PdfDocument pdfDocument;
    /**
     * Absolute path of the local PDF, or null while nothing local was found or a download is still
     * running.
     */
    private String filePath;
    private OnPdfDocumentEventListener onPdfDocumentEventListener;

    /**
     * Handles download-complete broadcasts by looking up the row for enqueue. On success or
     * failure it unregisters itself, so it stays registered only for one download; on success
     * addPdf runs again so getFile can find the new file.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueue);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    activity.unregisterReceiver(downloadReceiver);
                    hideProgressBar(pdfContainer);
                    addPdf(pdfDocument);
                }else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                    activity.unregisterReceiver(downloadReceiver);
                    hideProgressBar(pdfContainer);
                }
                c.close();
            }
        }
    };

    public StpPdfView(Context context) {
        this(context, null);
    }

    public StpPdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Delegates to the two-argument constructor, so defStyle is not passed to the superclass.
     */
    public StpPdfView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init() {
        this.layoutInflater = LayoutInflater.from(this.getContext());
        // Inflated without attaching, then added explicitly; the progress bar and reader views are
        // later found and added inside this container.
        this.pdfContainer = (RelativeLayout) this.layoutInflater.inflate(R.layout.stp_pdf_layout, this, false);
        this.addView(this.pdfContainer);
    }

    /**
     * Set the event listener before calling this, or the first onPageSelected(1) from addPdf goes
     * unheard.
     */
    public void setup(PdfDocument pdf, Activity activity) {
        this.pdfDocument = pdf;
        this.activity = activity;
        addPdf(this.pdfDocument);
    }

    public void setOnPdfDocumentEventListener(OnPdfDocumentEventListener onPdfDocumentEventListener) {
        this.onPdfDocumentEventListener = onPdfDocumentEventListener;
    }

    /**
     * Does nothing for an empty URL. When getFile returns null (a download was started), nothing
     * is rendered now; the receiver calls this again after success.
     */
    private void addPdf(PdfDocument pdf) {
        String pdfUrl = pdf.getPdfDocumentUrl();

        if (!TextUtils.isEmpty(pdfUrl)) {
            showProgressBar(this.pdfContainer);
            this.filePath = getFile(pdfUrl);
            // The bar is hidden right after getFile, but when a download began, postProgress makes
            // it visible again on its first update.
            hideProgressBar(this.pdfContainer);
            if (this.filePath != null) {
                //do rendering document
                try {
                    // On failure a log is written and nothing is rendered.
                    this.pdfCore = new MuPDFCore(getContext(), Uri.decode(this.filePath));
                } catch (Exception e) {
                    Log.e(TAG, "Can't initialize muPdf reader.");
                    return;
                }
                //inflate ui
                final View controlView = this.layoutInflater.inflate(R.layout.stp_pdf_controls_layout, null);
                // Margins are in pixels; the rule pins the controls to the bottom of the
                // container, over the reader.
                RelativeLayout.LayoutParams controlViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                controlViewParams.topMargin = 10;
                controlViewParams.bottomMargin = 10;
                controlViewParams.rightMargin = 10;
                controlViewParams.leftMargin = 10;
                controlViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                controlView.setLayoutParams(controlViewParams);
                controlView.setVisibility(INVISIBLE);
                final TextView pageCounter = (TextView) controlView.findViewById(R.id.pageCounter);
                // The counter is 1-based for display, while reader and seek bar indices are
                // 0-based.
                pageCounter.setText("1/" + this.pdfCore.countPages());
                if (this.onPdfDocumentEventListener != null){
                    this.onPdfDocumentEventListener.onPageSelected(1);
                }
                controlView.findViewById(R.id.pdfNavPanel);

                //document view
                this.pdfView = new MuPDFReaderView(getContext()) {
                    @Override
                    protected void onTapMainDocArea() {
                        if (onPdfDocumentEventListener != null) {
                            onPdfDocumentEventListener.onTapPdfScreen();
                        }
                    }

                    @Override
                    protected void onMoveToChild(int i) {
                        final SeekBar pdfSeekBar = (SeekBar) controlView.findViewById(R.id.pdfSeekBar);
                        pdfSeekBar.setProgress(i);
                        pageCounter.setText(i + 1 + "/" + pdfCore.countPages());
                        if (onPdfDocumentEventListener != null){
                            onPdfDocumentEventListener.onPageSelected(i+1);
                        }
                    }
                };

                // The file-picker callback is left empty, so the adapter gets a no-op picker.
                pdfView.setAdapter(new MuPDFPageAdapter(getContext(), new FilePicker.FilePickerSupport() {
                    @Override
                    public void performPickFor(FilePicker filePicker) {
                    }
                }, this.pdfCore));

                //rendering controls
                final SeekBar pdfSeekBar = (SeekBar) controlView.findViewById(R.id.pdfSeekBar);
                // Max is pages minus one so progress maps directly to a 0-based page index, e.g.
                // 0..9 for 10 pages.
                pdfSeekBar.setMax(this.pdfCore.countPages() - 1);
                pdfSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean isUser) {
                        // Only user drags move the reader; setProgress calls made by code report
                        // isUser false, which avoids a loop with onMoveToChild.
                        if (isUser) {
                            pdfView.setDisplayedViewIndex(seekBar.getProgress());
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                ImageButton pdfNBtn = (ImageButton) controlView.findViewById(R.id.pdfNextBtn);
                pdfNBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = pdfView.getDisplayedViewIndex();
                        int numPages = pdfCore.countPages();
                        // Stays on the last page: with 10 pages, index 9 is not advanced.
                        if (index < numPages - 1) {
                            index++;
                            pdfView.setDisplayedViewIndex(index);
                            pdfSeekBar.setProgress(index);
                        }
                    }
                });

                ImageButton pdfPBtn = (ImageButton) controlView.findViewById(R.id.pdfPrevBtn);
                pdfPBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = pdfView.getDisplayedViewIndex();
                        // Stays on the first page at index 0.
                        if (index > 0) {
                            index--;
                            pdfView.setDisplayedViewIndex(index);
                            pdfSeekBar.setProgress(index);
                        }
                    }
                });

                this.pdfContainer.addView(pdfView);
                if (currentControls > 0 || currentControls < 4) {
                    this.pdfContainer.addView(controlView);
                }
            }
        }
    }

    /**
     * Picks a file name from the URL's "id" query parameter, falling back to the last path
     * segment. If a file with that name is found through PdfUtils, its absolute path is returned;
     * otherwise a download is started and null is returned. An exception leaves lastFileId empty,
     * so the download branch is taken when fileId is non-null.
     */
    private String getFile(String url) {
        String pdfPath = null;
        boolean samePdf = true;
        String fileId = "";
        String lastFileId = "";
        try {
            fileId = toFileName(Uri.parse(url).getQueryParameter("id"));
            if (fileId == null){
                fileId = toFileName(Uri.parse(url).getLastPathSegment());
            }
            File pdf = new File(PdfUtils.getFullPath(fileId, getContext()));
            if (pdf.exists()) {
                lastFileId = pdf.getName();
            }
            samePdf = fileId.equals(lastFileId);
        } catch (Exception e) {
        }
        if (samePdf && !lastFileId.isEmpty()) {
            File pdf = new File(PdfUtils.getFullPath(lastFileId, getContext()));
            pdfPath = pdf.getAbsolutePath();
        } else if (!url.isEmpty() && fileId != null){
            download(fileId);
        }
        return pdfPath;
    }

    /**
     * Keeps only the last name component, e.g. "../x/doc.pdf" becomes "doc.pdf"; null, empty, "."
     * and ".." give null, so the caller tries the path segment or skips the download.
     */
    private static String toFileName(String id) {
        if (id == null) {
            return null;
        }
        String name = new File(id).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    private void download(String fileId){
        this.downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        String path = Environment.getExternalStorageDirectory() + File.separator + getContext().getPackageName() + File.separator + PDF_STORAGE_FOLDER;
        File direct = new File(path);
        if (!direct.exists()) {
            direct.mkdirs();
        }

        // Fetches the document's own URL and writes it to the app's external files directory under
        // PDF_STORAGE_FOLDER, named by fileId.
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(this.pdfDocument.getPdfDocumentUrl()));
        req.setDescription(this.pdfDocument.getPdfDescription());
        req.setTitle(this.pdfDocument.getPdfTitle());
        req.setDestinationInExternalFilesDir(getContext(), PDF_STORAGE_FOLDER, fileId);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered before enqueue so a fast completion broadcast cannot arrive before the
        // receiver exists.
        activity.registerReceiver(downloadReceiver, filter);
        this.enqueue = downloadManager.enqueue(req);

        startPostingProgress(this.downloadManager, this.enqueue, this.pdfContainer);
    }

    /**
     * Polls the download row in a loop on a new thread until its status is successful or failed,
     * or the row disappears. Each pass posts a percentage to the UI thread, since views may only
     * be touched there; the final status pass is posted too, because the flag is cleared before
     * posting.
     */
    private void startPostingProgress(final DownloadManager downloadManager, final long dId, final RelativeLayout pdfContainer) {
        showProgressBar(pdfContainer);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isLoading = true;

                while (isLoading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(dId);

                    final Cursor cursor = downloadManager.query(q);
                    // A removed download has no row, so polling stops.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    int bytes_downloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    final int progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    if (progress == DownloadManager.STATUS_SUCCESSFUL || progress == DownloadManager.STATUS_FAILED) {
                        isLoading = false;
                    }

                    // Percentage of bytes so far, e.g. 512000 of 2048000 bytes gives 25.
                    final int download_progress = (int) ((bytes_downloaded * 100.0) / bytes_total);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postProgress(pdfContainer, download_progress);
                        }
                    });
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * These helpers find the view with id progress_bar inside the given root, so the container
     * must hold that view.
     */
    public static void showProgressBar(RelativeLayout rootLayout) {
        rootLayout.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    public static void hideProgressBar(RelativeLayout rootLayout) {
        rootLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Makes the bar visible again if hidden, so progress shows even after hideProgressBar ran.
     */
    public static void postProgress(RelativeLayout rootLayout, int progress) {
        NumberProgressBar progressBar = (NumberProgressBar) rootLayout.findViewById(R.id.progress_bar);
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
    }

    /**
     * Null until addPdf found a local file.
     */
    public String getFilePath(){
        return this.filePath;
    }
}
