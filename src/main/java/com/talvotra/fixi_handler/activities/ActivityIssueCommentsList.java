/*
 * Shows the comments on one issue and lets a handler post a new one. onCreate reads the issue from
 * the launching intent, builds the views and asks AuthService for the comments, with this activity
 * as the callback. A valid response is parsed on a background AsyncParse task, which sorts the
 * comments by creation date and installs the adapter; a failed response shows an empty list with a
 * "be the first" footer. Posting goes through addComment, which appends the server's echo to the
 * shared listComment, raises the issue's comment count, stores the issue and sets the activity
 * result.
 */
package com.talvotra.fixi_handler.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvotra.fixi_handler.R;
import com.talvotra.fixi_handler.adapters.AdapterComments;
import com.talvotra.fixi_handler.application.FixiApplication;
import com.talvotra.fixi_handler.helpers.AsyncTaskUtil;
import com.talvotra.fixi_handler.helpers.CroutonUtils;
import com.talvotra.fixi_handler.helpers.IssueHelpers;
import com.talvotra.fixi_handler.helpers.NetworkHelper;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.talvotra.fixi_handler.models.ModelComment;
import com.talvotra.fixi_handler.models.ModelFixiIssue;
import com.talvotra.fixi_handler.webservicehelper.AuthService;
import com.talvotra.fixi_handler.webservicehelper.AzureApiResponseHelper;
import com.talvotra.fixi_handler.webservicehelper.parser.ParserAllComments;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ActivityIssueCommentsList extends BaseActivity implements
		View.OnClickListener, ApiJsonOperationCallback {

	public static final String TAG = "ActivityIssueCommentsList";
	/** Extras **/
	public static final String EXTRA_MODEL_COMMENT = "EXTRA_MODEL_COMMENT";
	private AuthService mAuthService = null;
	private ModelFixiIssue mImcIssue = null;

	/**
	 * Callers wrap the issue with this method, but extractBundle reads it from a Bundle stored
	 * under the extra key "bundle", so the returned Bundle must be put under that key.
	 */
	public static Bundle getBundle(ModelFixiIssue imcIssue) {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("EXTRA_IMCISSUEUTILS", imcIssue);
		return bundle;
	}

	private List<ModelComment> listComment = null;
	private AdapterComments adapterComments = null;
	/**
	 * Parses createdDate strings for the comparator. The Z is quoted as literal text, so no offset
	 * is applied and each value is read in the device's default time zone.
	 */
	private SimpleDateFormat simpleDateFormat = null;

	private ListView mListView = null;

	private View emptyView = null;

 private EditText txtAddComment = null;
 private TextView lblAddComment = null;
 private CheckBox checkBoxShowReasonToCitizen=null;

	private void init() {
	 mListView = (ListView)findViewById(R.id.listViewComments);
		// Inflated once and reused, so adding and removing the footer always act on this same
		// view.
		emptyView = getLayoutInflater().inflate(R.layout.empty_view_textview,
                null);

  txtAddComment = (EditText)findViewById(R.id.txtAddComment);
  lblAddComment = (TextView)findViewById(R.id.lblAddComment);
  checkBoxShowReasonToCitizen = (CheckBox)findViewById(R.id.checkBoxShowReasonToCitizen);

  setPaddingForCheckbox();

  lblAddComment.setOnClickListener(this);
	}

 private void setPaddingForCheckbox()
 {
  final float scale = getResources().getDisplayMetrics().density;
  // Converts 25dp to pixels and rounds to nearest, e.g. density 2.0 gives (int)(50 + 0.5) = 50
  // extra pixels of left padding.
  checkBoxShowReasonToCitizen.setPadding(checkBoxShowReasonToCitizen.getPaddingLeft() + (int)(25.0f * scale + 0.5f),
          checkBoxShowReasonToCitizen.getPaddingTop(),
          checkBoxShowReasonToCitizen.getPaddingRight(),
          checkBoxShowReasonToCitizen.getPaddingBottom());
 }

	private void initVariables() {
		mAuthService = ((FixiApplication) FixiApplication
				.getFixiApplicationContext()).getAuthService();

		simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	}


	private void extractBundle() {
		final Intent intent = getIntent();

		final Bundle bundle = intent.getExtras();
		// Precondition: the intent must carry extras holding a nested Bundle named "bundle" with
		// the issue in it, or this throws a NullPointerException.
		final Bundle bundleOutlet = bundle.getBundle("bundle");

		mImcIssue = bundleOutlet.getParcelable("EXTRA_IMCISSUEUTILS");
	}

	private void fetchComments() {
		showProgress();
		// The reply arrives in onCompleted(JsonElement, ...) below, because this activity is the
		// ApiJsonOperationCallback.
		mAuthService.getIssueComments(mImcIssue.getIssueId(), this);
	}

	private void showProgress() {
		startProgressbarHUD(this, "", true);

	}

	private void hideProgress() {
		stopProgressBarHUD(this);

	}

	private void addEmptyViewFooter() {
		TextView txtMessage = ((TextView) emptyView
				.findViewById(R.id.txtMessage));
		txtMessage.setText(getString(R.string.be_first_comment));

		// In both fetch paths this runs before setList installs the adapter; older Android
		// ListViews accept footer views only when added before setAdapter.
		mListView.addFooterView(emptyView);
	}

	private void removeEmptyViewFooter() {
		mListView.removeFooterView(emptyView);
	}

	/**
	 * Builds a header row with the category name and the issue id prefixed by "#", e.g. id 42
	 * shows "#42".
	 */
	private View getHeaderView() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.header_comment_list, null);

		((TextView) view.findViewById(R.id.txtIssueCategory)).setText(mImcIssue
				.getCategoryName());
		((TextView) view.findViewById(R.id.txtIssueId)).setText("#"
				+ mImcIssue.getIssueId());

		return view;
	}

  @Override
	// Fetch comments call back
	public void onCompleted(JsonElement jsonElement, Exception exception,
			ServiceFilterResponse serviceFilterResponse) {

		AzureApiResponseHelper.printApiResponse(null, jsonElement,
				serviceFilterResponse, exception);
		// On success the parse runs off the UI thread and AsyncParse hides the progress HUD; on
		// failure the HUD is hidden here, the "be the first" footer is shown instead and the list
		// starts empty, so comments can still be added.
		if (AzureApiResponseHelper.isResponseValid(this, serviceFilterResponse,
				exception)) {
			// Parse
			AsyncTaskUtil.execute(new AsyncParse(), jsonElement);
		} else {
			hideProgress();
			addEmptyViewFooter();
			listComment = new ArrayList<ModelComment>();
			setList();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lblAddComment:
   // The text is trimmed first, so input made only of spaces is treated as empty and rejected.
   if (!TextUtils.isEmpty(txtAddComment.getText().toString().trim())) {
    if (NetworkHelper.isOnline(this)) {
     addComment();
    } else {
     NetworkHelper.noNetworkToast(this);
    }
   } else {
    CroutonUtils.showCroutonMessage(this,
            getString(R.string.message_cannot_be_empty),
            1);
   }
			
			break;
		}
	}
	
	private void addComment()
	{
		startProgressbarHUD(this, "", true);
		// Same trimmed text that onClick checked, so leading and trailing spaces are never sent.
		String commentTextByUser= txtAddComment.getText().toString().trim();

  // Comments added here always have commentType="handlerComment".
  // Visibility to the citizen follows the checkbox.
		mAuthService.addComment(mImcIssue.getIssueId(), commentTextByUser, "",
				"handlerComment", checkBoxShowReasonToCitizen.isChecked(),
				new TableJsonOperationCallback() {
					
					@Override
					public void onCompleted(JsonObject jsonObject,
							Exception exception,
							ServiceFilterResponse response) {
						// The HUD is stopped before the response is checked, so it closes on
						// success and failure alike.
						stopProgressBarHUD(ActivityIssueCommentsList.this);
						AzureApiResponseHelper.printApiResponse(jsonObject, null, response, exception);
						if (AzureApiResponseHelper.isResponseValid(ActivityIssueCommentsList.this, response, exception)) {
						 ModelComment comment = new ModelComment();
							// Each field is copied only when the key is present and not JSON null;
							// a missing field keeps the ModelComment default.
							if(jsonObject.has("name") && !jsonObject.get("name").isJsonNull())
							{
								comment.setName(jsonObject.get("name").getAsString());
							}
							if(jsonObject.has("commentText") && !jsonObject.get("commentText").isJsonNull())
							{
								comment.setDescription(jsonObject.get("commentText").getAsString());
							}
							
							if(jsonObject.has("createdDate") && !jsonObject.get("createdDate").isJsonNull())
							{
								comment.setCreatedDate(jsonObject.get("createdDate").getAsString());
							}
							
							
							if(jsonObject.has("commentType") && !jsonObject.get("commentType").isJsonNull())
							{
								comment.setCommentType(jsonObject.get("commentType").getAsString());
							}
							
							if(jsonObject.has("imageName") && !jsonObject.get("imageName").isJsonNull())
							{
								comment.setImageName(jsonObject.get("imageName").getAsString());
							}
													
							if(jsonObject.has("imageURL") && !jsonObject.get("imageURL").isJsonNull())
							{
								comment.setImageUrl(jsonObject.get("imageURL").getAsString());
							}
							
							if(jsonObject.has("isPublic") && !jsonObject.get("isPublic").isJsonNull())
							{
								comment.setPublic(jsonObject.get("isPublic").getAsBoolean());
							}
							
							// Update comments count
							mImcIssue.setCommentsCount(String.valueOf(Integer.parseInt(mImcIssue.getCommentsCount()) +1));
							
							// The count string was raised just above, e.g. "3" becomes "4";
							// Integer.parseInt throws if the stored count is not numeric. The
							// issue is then passed on with the pager tab index read from
							// preferences.
							IssueHelpers.getSingleTon().updateImcIssue(mImcIssue,
									(PreferenceHelper.getInteger("pager_tab_selected")));
							
							// listComment and adapterComments are only set once the initial fetch
							// has completed, so adding a comment before that would hit null
							// references.
							listComment.add(comment);
							// The list now has at least one entry, so this removes the "be the
							// first" footer.
							checkEmptyView(listComment);
							adapterComments.notifyDataSetChanged(); 
							// Scrolling to the end brings the newly appended comment into view.
							scrollListToBottom();

         // Return the updated issue to the caller with result code 2563.
         final Intent intent = new Intent();
         intent.putExtra("EXTRA_IMCISSUEUTILS", mImcIssue);
         intent.putExtra("EXTRA_ISSUE_ID",
                 mImcIssue.getIssueId());
         // Only the result is set here; the caller receives it once the activity finishes, for
         // example through onBackPressed.
         setResult(2563, intent);

         // Clear comment field.
         txtAddComment.setText("");

						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		// Keeps the keyboard closed when the screen opens, so the comment list stays visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Order matters: mImcIssue and mAuthService must both be set before fetchComments uses
		// them, and simpleDateFormat must exist before the comparator runs after parsing.
		extractBundle();
		init();
		initVariables();

		initializeActionBar(getSupportActionBar());
		fetchComments();
	}

	@Override
	protected void onStart() {
		super.onStart();

		
	}

	/**
	 * A new adapter is built around the current listComment on each call; with a null list the
	 * ListView is left without an adapter.
	 */
	private void setList() {
		if (listComment != null) {
			// Set adapter
			adapterComments = new AdapterComments<ModelComment>(this,
					listComment);
			mListView.setAdapter(adapterComments);
			scrollListToBottom();
		}

	}

	private void scrollListToBottom() {
		// Select the last row so it will scroll into view.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				// Posting runs this after the pending layout pass; with 5 comments it selects
				// position 4.
				mListView.setSelection(adapterComments.getCount() - 1);
			}
		});
	}

	/**
	 * Parses the fetched JSON off the UI thread; sorting and the view updates run back on the UI
	 * thread in onPostExecute.
	 */
	private class AsyncParse extends AsyncTask<JsonElement, Void, List<ModelComment>> {

		@Override
		protected void onPostExecute(final List<ModelComment> listComment) {
			super.onPostExecute(listComment);

			hideProgress();
			ActivityIssueCommentsList.this.listComment = listComment;
			// Oldest first, so scrolling to the bottom lands on the newest comment. The sort runs
			// on the UI thread, so the shared SimpleDateFormat is never used from two threads at
			// once.
			Collections.sort(listComment, comprator);
			// Check if list empty
			checkEmptyView(listComment);
			// Set list
			setList();
		}

		@Override
		protected List<ModelComment> doInBackground(JsonElement... params) {
			List<ModelComment> listComment = null;
			// A null element yields an empty list instead of a parse; otherwise the element must
			// be a JSON array.
			if (params[0] == null) {
				listComment = new ArrayList<ModelComment>();
			} else {
				final ParserAllComments parser = new ParserAllComments(
						params[0].getAsJsonArray());
				listComment = parser.parse();
			}
			return listComment;
		}
	}

	// Overrides

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			// The activity finishes inside onBackPressed, and false is returned without calling
			// the superclass.
			result = false;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addHeader() {
		mListView.addHeaderView(getHeaderView());
	}

	// Add empty
	private void checkEmptyView(List<ModelComment> listComment) {
		// Null and empty lists both show the footer.
		if (listComment == null
				|| listComment.size() <= 0) {
			addEmptyViewFooter();
		} else {
			removeEmptyViewFooter();
		}
	}

	@Override
	public void onBackPressed() {
		// Always finishes at once, which delivers any result set by addComment.
		finish();
	}
	
	private Comparator<ModelComment> comprator = new Comparator<ModelComment>() {

        @Override
        public int compare(ModelComment lhs, ModelComment rhs) {
            // If either date fails to parse, the ParseException is caught, that date stays null
            // and the pair counts as equal (0); otherwise the earlier comment sorts first (-1).
            int result = 0;
            Date dateLhs = null;
            Date dateRhs = null;
            try {
				dateLhs = simpleDateFormat.parse(lhs.getCreatedDate());
				dateRhs = simpleDateFormat.parse(rhs.getCreatedDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
           
            if (dateLhs != null && dateRhs != null) {
                if (dateLhs.before(dateRhs)) {
                    result = -1;
                } else if (dateLhs.after(dateRhs)) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            return result;
        }
    };

}
