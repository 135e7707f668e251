/*
 * Shows one stored node, loaded by id from the DAO, either as a PDF in StpPdfView or, for Office
 * files, in a WebView once a download finishes, and can email the local copy of that file. Nothing
 * is shown until storage permissions are settled: onCreateView hides every content view and asks,
 * then the permission callbacks route to showContentView or showSettingsView. showContentView
 * resolves the URL, picks the rendering path and sets filenameExtension, and on the Office path
 * also resultFilePath. sendMail later reads both of these fields. Any activity result, such as
 * returning from the settings screen, asks for permissions again.
 */
package dk.daltario.stp.dialognet.ui.fragment.details;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.request.SetReadRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.utils.DownloadHelper;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.StpDateUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.pdf.entity.PdfDocument;
import dk.daltario.stp.pdf.ui.widget.StpPdfView;

import java.io.File;

import org.apache.commons.lang.WordUtils;
import org.valtarex.loadingview.LoadingView;

/**
 * Fragment for showing PDF for Dialognet
 */

public class DetailsPdfFragment extends BaseFragment {

    private LoadingView mLoadingView;
    private StpPdfView stpPdfView;
    private NodeEntity currentNode;
    private WebView msOfficeView;
    /**
     * Resolved document link, set in showContentView; it may be null when the node has neither
     * source.
     */
    private String url;
    /**
     * Suffix with a leading dot that sendMail makes sure the attached file name contains.
     */
    private String filenameExtension;
    /**
     * Local path of the downloaded Office file, or of the PDF file at the time sendMail runs.
     */
    private String resultFilePath;
    private long nodeId;
    private View fragment;
    private View settings_view;
    /**
     * Passed with both storage permissions to askForPermissions; the permission callbacks here
     * ignore the code they receive.
     */
    public static final int STORAGE_PERMISSIONS_REQUEST_CODE = 112;

    /**
     * The id is stored under the "nodeId" key, which onCreate reads back.
     */
    public static DetailsPdfFragment newInstance(long nodeId) {
        DetailsPdfFragment detailsPdfFragment = new DetailsPdfFragment();
        final Bundle args = new Bundle();
        args.putLong("nodeId",nodeId);
        detailsPdfFragment.setArguments(args);
        return detailsPdfFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the arguments hold no "nodeId".
        nodeId = getArguments().getLong("nodeId", -1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An unknown id yields a null view, so no layout is inflated and no permission request is
        // made.
        currentNode = (NodeEntity) dao.findById(nodeId);
        if (currentNode == null) {
            return null;
        }

        fragment = inflater.inflate(R.layout.fragment_pdf_layout, null);
        settings_view = fragment.findViewById(R.id.permissions_disabled_view);
        stpPdfView = (StpPdfView) fragment.findViewById(R.id.pdf_component);
        msOfficeView = (WebView) fragment.findViewById(R.id.ms_office_component);
        mLoadingView = (LoadingView) fragment.findViewById(R.id.loading_view);
        // All content stays hidden until a permission outcome picks either showContentView or
        // showSettingsView.
        stpPdfView.setVisibility(View.GONE);
        msOfficeView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        askForStoragePermissions();
        return fragment;
    }

    @Override
    protected void onPermissionsGranted(int requestCode) {
        showContentView();
    }

    @Override
    protected void onPermissionsDenied(int requestCode) {
        showSettingsView();
    }

    @Override
    protected void onPermissionsDeniedNeverAsk(int requestCode) {
        showSettingsView();
    }

    private void showSettingsView() {
        // Shown after a denial with or without "never ask again"; its button opens this app's
        // system settings page so the user can grant storage access by hand.
        settings_view.setVisibility(View.VISIBLE);
        final Button settingsButton = (Button) fragment.findViewById(R.id.go_settings_pdf_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName()));
                // Started from the activity with request code 1 rather than from this fragment.
                getActivity().startActivityForResult(i, 1);
            }
        });

        stpPdfView.setVisibility(View.GONE);
        msOfficeView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored, so every result re-runs the permission check,
        // which then shows either the content or the settings view again.
        askForStoragePermissions();
    }

    private void askForStoragePermissions() {
        askForPermissions(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, STORAGE_PERMISSIONS_REQUEST_CODE);
    }

    private void showContentView() {
        settings_view.setVisibility(View.GONE);
        stpPdfView.setVisibility(View.VISIBLE);
        msOfficeView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
        // Only users who are not common users mark the node read, both on the server and locally
        // in the DAO.
        if(!UserManager.getCurrentUser().isCommonUser()){

            NetworkCore.markRead(getActivity(), new SetReadRequest(currentNode));
            dao.markAsOld(currentNode);
        }

        // The source wins unless it is null or empty; otherwise the additional source is used,
        // even if that is null too.
        url = (!TextUtils.isEmpty(currentNode.getSource()) ? currentNode.getSource() : currentNode.getAdditionalSource());
        final String regex = "[0-9]+";
        // matches needs the whole string to be digits, so "4711" is turned into a link by
        // getImageLink while "a4711" or "" stays as it is.
        if(url != null && url.matches(regex)){
            url = NodeUtils.getImageLink(url);
        }
        // Office path: the file is downloaded first; the WebView then loads the remote url, and
        // the local path is kept only for sendMail.
        if (NodeUtils.isMsOfficeDocument(currentNode)) {
            // Built from the node's file type, so "docx" gives ".docx".
            filenameExtension = "."+ currentNode.getFileType();
            mLoadingView.setLoading(true);
            DownloadHelper.downloadWithDownloadManager(getActivity(),
                    url,
                    NodeUtils.getNodeName(currentNode),
                    "OFFICE",
                    NodeUtils.getNodeName(currentNode),
                    "",
                    new DownloadHelper.FileDownloadCallBack() {
                        @Override
                        public void onFileLoadFinished(String filePath) {
                            resultFilePath = filePath;
                            stpPdfView.setVisibility(View.GONE);
                            msOfficeView.getSettings().setJavaScriptEnabled(true);
                            msOfficeView.loadUrl(url);
                            msOfficeView.setWebViewClient(new WebViewClient() {
                                                              @Override
                                                              public void onPageStarted(WebView view, String url,Bitmap favicon) {
                                                                  super.onPageStarted(view, url, favicon);
                                                              }
                                                              @Override
                                                              public void onPageFinished(WebView view, String url) {
                                                                  super.onPageFinished(view, url);
                                                                  // The loading indicator stops only when a page
                                                                  // finishes or the download fails.
                                                                  mLoadingView.setLoading(false);
                                                              }
                                                              @Override
                                                              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                                  // Holds the extension that getFileExtensionFromUrl
                                                                  // reads from the link, empty when none is found.
                                                                  final String mimeType = MimeTypeMap.getFileExtensionFromUrl(url);
                                                                  // A link with an extension is reloaded through the
                                                                  // Google Docs viewer with the link encoded as a
                                                                  // parameter; skipping docs.google.com links keeps
                                                                  // the viewer URL itself from being wrapped again.
                                                                  if (!TextUtils.isEmpty(mimeType) && !url.contains("docs.google.com")) {
                                                                      msOfficeView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));
                                                                  }
                                                                  return super.shouldOverrideUrlLoading(view, url);
                                                              }
                                                          });
                        }

                        @Override
                        public void onPostProgress(int downloadedBytes, int totalBytes) {

                        }

                        @Override
                        public void onDownloadFailed(int downloadManagerErrorCode) {
                            mLoadingView.setLoading(false);
                        }
                    });
        } else {
            // PDF path: the Office container is hidden and StpPdfView gets an adapter that reads
            // id, title and name from the current node, and the link from url.
            fragment.findViewById(R.id.ms_office_component_container).setVisibility(View.GONE);
            stpPdfView.setup(new PdfDocument() {
                @Override
                public Long getPdfDocumentId() {
                    return currentNode.getId();
                }

                @Override
                public String getPdfDocumentUrl() {
                    return url;
                }

                @Override
                public String getPdfTitle() {
                    return currentNode.getTitle();
                }

                @Override
                public String getPdfDescription() {
                    return currentNode.getName();
                }
            }, getActivity());
            filenameExtension = ".pdf";
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void sendMail(){
        // A PDF's path comes from the view; an Office file's path comes only from the download
        // callback, so it stays null until the download ends.
        if(!NodeUtils.isMsOfficeDocument(currentNode)) {
            resultFilePath = stpPdfView.getFilePath();
        }
        String email = UserManager.getCurrentUser().getEmail();
        String filePath = resultFilePath;
        String messageType = "application/pdf";
        // A missing email becomes an empty string.
        String messageEmail = TextUtils.isEmpty(email) ? "" : email;
        String messageTitle = NodeUtils.getNodeName(currentNode);
        // The publish date is formatted with the MMMM_dd_HH_mm pattern, and then each word is
        // capitalized.
        String messageText = WordUtils.capitalize(StpDateUtils.dateToString(NodeUtils.getNodePublishDate(currentNode), StpDateUtils.DateFormat.MMMM_dd_HH_mm));
        Uri messageFilePath = null;
        // An empty or null path sends the mail without an attachment.
        if (!TextUtils.isEmpty(filePath)) {
            // This is a substring test, not a suffix test: "/d/report.pdf" is attached as it is,
            // while "/d/report" is renamed to "/d/report.pdf" and the Uri points at that new name.
            if (filePath.contains(filenameExtension)) {
                messageFilePath = Uri.fromFile(new File(filePath));
            } else {
                File oldFile = new File(filePath);
                File newFile = new File(oldFile.getAbsolutePath() + filenameExtension);
                oldFile.renameTo(newFile);
                messageFilePath = Uri.fromFile(newFile);
            }
        }
        Utils.sendEmail(
                getActivity(),
                messageType,
                messageEmail,
                messageTitle,
                messageText,
                messageFilePath);
    }
}
