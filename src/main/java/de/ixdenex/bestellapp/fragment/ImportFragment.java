/*
 * Confirmation screen for importing a file of the selected merchant's own articles. The file URI
 * arrives as an argument. onCreateView shows a message that depends on whether a merchant is
 * selected and a file was given, and enables import only when both hold. Import shows the
 * fullscreen loading animation and queues a background SaveArticlesTask with the file path. Its
 * result comes back through saveOwnArticleCallBack: on success the merchant's articles are
 * requested again, and on failure the animation is hidden and an alert shown. Cancel finishes the
 * current activity and brings MainActivity forward.
 */
package de.ixdenex.bestellapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.telly.groundy.Groundy;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import de.ixdenex.bestellapp.AppContext;
import de.ixdenex.bestellapp.R;
import de.ixdenex.bestellapp.activity.MainActivity;
import de.ixdenex.bestellapp.asynctask.SaveArticlesTask;
import de.ixdenex.bestellapp.model.Event;
import de.ixdenex.bestellapp.model.Merchant;
import de.ixdenex.bestellapp.sync.RequestManager;
import de.greenrobot.event.EventBus;

import java.io.File;

import mehdi.sakout.fancybuttons.FancyButton;

public class ImportFragment extends Fragment {

    private static final String ARG_IMPORT_DATA = "import_data";
    private Uri importData;

    private TextView textInfo;
    private FancyButton buttonCancel;
    private FancyButton buttonImport;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ImportFragment.
     */
    public static ImportFragment newInstance(Uri importData) {
        ImportFragment fragment = new ImportFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMPORT_DATA, importData);
        fragment.setArguments(args);
        return fragment;
    }

    public ImportFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARG_IMPORT_DATA)) {
            importData = getArguments().getParcelable(ARG_IMPORT_DATA);
        }
        // Retained, so importData survives configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import, container, false);

        textInfo = (TextView)view.findViewById(R.id.text_info);
        if (Merchant.getSelectedMerchant() == null) {
            textInfo.setText(R.string.msg_no_merchant_selected);
        } else {
            if (importData == null) {
                textInfo.setText(R.string.msg_import_failed);
            } else  {
                // Only the file name from the URI path is shown in the message.
                File sourceFile = new File(importData.getPath());
                String info = String.format(getString(R.string.msg_import_file), sourceFile.getName());
                textInfo.setText(info);
            }
        }

        buttonCancel = (FancyButton)view.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeImportView();
            }
        });

        buttonImport = (FancyButton)view.findViewById(R.id.button_import);
        // Nothing to import without a merchant or a file: the text above says so.
        buttonImport.setEnabled(Merchant.getSelectedMerchant() != null && importData != null);
        buttonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importData();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textInfo = null;
        buttonCancel = null;
        buttonImport = null;
    }

    private void importData() {
        // Only onFailure below hides this animation again.
        EventBus.getDefault().post(new Event.ShowFullscreenLoadingAnimationEvent(true));

        // SaveArticlesTask reads these keys by name. The failure callback takes its message from
        // the key msgFailed through @Param.
        Bundle bundle = new Bundle();
        bundle.putString("csvFilePath", importData.getPath());
        bundle.putString("msgFailed", getString(R.string.msg_import_failed));
        bundle.putBoolean("isOwnArticle", true);

        // Queued with the application context rather than the activity.
        Groundy.create(SaveArticlesTask.class)
                .callback(saveOwnArticleCallBack)
                .args(bundle)
                .queueUsing(AppContext.getContext());
    }

    private void closeImportView() {
        getActivity().finish();
        Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it is
        // brought forward instead of a second copy being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public Object saveOwnArticleCallBack = new Object() {
        @OnSuccess(SaveArticlesTask.class)
        public void onSuccess() {
            // Reloads the selected merchant's articles so they include the imported ones.
            RequestManager.getInstance(AppContext.getContext()).doRequest().requestMerchantArticles(Merchant.getSelectedMerchant(), this.getClass().getSimpleName());
        }

        @OnFailure(SaveArticlesTask.class)
        public void onFailure(@Param("msgFailed") String message) {
            EventBus.getDefault().post(new Event.ShowFullscreenLoadingAnimationEvent(false));
            AppMsg.makeText(getActivity(), message, AppMsg.STYLE_ALERT).show();
        }
    };

}
