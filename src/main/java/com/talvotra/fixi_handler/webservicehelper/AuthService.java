package com.talvotra.fixi_handler.webservicehelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.talvotra.fixi_handler.activities.ActivityLogin;
import com.talvotra.fixi_handler.helpers.Commons;
import com.talvotra.fixi_handler.helpers.PreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.http.NextServiceFilterCallback;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilter;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterRequest;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.TableJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.table.TableJsonQueryCallback;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Azure Mobile Service client and holds the web service calls,
 * login and logout logic used by FIXI.
 */
public class AuthService {

	private MobileServiceClient mClient;
	private static AuthService mAuthService = null;
	private MobileServiceJsonTable mTableUser,mTableIssues,mTableSupport,mTableCategory,mTableComment,mTableSetting,mTableImage;

	private Context mContext;
	private String APPLICATION_KEY = Commons.UrlClass.BASE_APPLICATION_KEY;
	// NAME OF THE KEY TO MAINTAIN DATA IN PREFERENCE
	private final String TOKEN = "token";
	private int MAX_ISSUE_PER_CALL = 10;

	/**
	 * If the base URL is malformed the exception is only printed, leaving mClient and every table
	 * null, so any later call on this instance throws NullPointerException.
	 */
	private AuthService(Context context) {
		this.mContext = context;
		try {
			mClient = new MobileServiceClient(Commons.UrlClass.BASE_URL,
					APPLICATION_KEY, mContext).withFilter(new MyServiceFilter());
			// The custom factory applies the connect and socket timeouts to every request this
			// client makes.
			FixiAndroidHttpClientFactory factory = new FixiAndroidHttpClientFactory();
			mClient.setAndroidHttpClientFactory(factory);
			mTableUser = mClient.getTable(Constant.SERVER_TABLE_USER);
			mTableIssues = mClient.getTable(Constant.SERVER_TABLE_ISSUE);
			mTableSupport = mClient.getTable(Constant.SERVER_TABLE_SUPPORT);
			mTableCategory = mClient.getTable(Constant.SERVER_TABLE_CATEGORY);
			mTableComment = mClient.getTable(Constant.SERVER_TABLE_COMMENT);
			mTableSetting = mClient.getTable(Constant.SERVER_TABLE_SETTING);
			mTableImage = mClient.getTable(Constant.SERVER_TABLE_IMAGE);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to get single instance object of this class
	 * 
	 * @return auth service object
	 */
	public static AuthService getSingleTon(Context context) {
		// Lazy creation without locking; the first caller's context is kept for the life of the
		// process and later contexts passed here are ignored.
		if (mAuthService == null) {
			mAuthService = new AuthService(context);
		}
		return mAuthService;
	}

	/**
	 * Method to set the context of the mobile service client
	 * 
	 * @param mContext context to be used by the client
	 * 
	 */
	public void setContext(Context mContext) {
		// Changes only the client's context; mContext, used by logout for cookies, preferences and
		// the login screen, keeps the first one.
		mClient.setContext(mContext);
	}

	/**
	 * Requests a SAS url for uploading a blob.
	 * 
	 * @param blobName
	 *            name of the blob
	 * @param containerType
	 *            type of the blob container
	 */
	public void sasUrl(String blobName, String containerType,
			ApiJsonOperationCallback callback) {

		List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		parameters.add(new Pair<String, String>("blobName", blobName));
		parameters.add(new Pair<String, String>(
				"containerType", containerType));
		try {
			mClient.invokeApi("sasurlgenerator", "get", parameters, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void forgotPasswordSendEmail(String emailID,int userType,String languageCode,ApiJsonOperationCallback apiJsonOperationCallback){
    	List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		parameters.add(new Pair<String, String>("email", emailID));
		parameters.add(new Pair<String, String>("userType", String.valueOf(userType)));
		parameters.add(new Pair<String, String>("language", languageCode));
		mClient.invokeApi("emailpasswordlink", "post", parameters, apiJsonOperationCallback);
    }

	public void changeIssueStatus(String handlerID,int issueId,int status,ApiJsonOperationCallback callback){
		List<Pair<String,String>> parameters = new ArrayList<Pair<String,String>>();
		parameters.add(new Pair<String, String>("handlerID",handlerID));
		parameters.add(new Pair<String, String>("id",""+issueId));
		parameters.add(new Pair<String, String>("status",""+status));
		mClient.invokeApi("updateissuestatus","post",parameters,callback);
	}
	/**
	 * Picks or Drops the issue
	 * 
	 * @param issueId - Id of issue refrerred
	 * @param handlerId - Id of the picker/dropper
	 * @param action - pick or drop
	 * @param callback
	 */
    public void handlerPickOrDropIssue(int issueId,String handlerId,String action,ApiJsonOperationCallback callback){
        List<Pair<String,String>> parameters = new ArrayList<Pair<String,String>>();
        parameters.add(new Pair<String, String>("issueID",""+issueId));
        parameters.add(new Pair<String, String>("handlerID",handlerId));
        parameters.add(new Pair<String, String>("operation",action));
        mClient.invokeApi("handler/pickOrDropIssue","put",parameters,callback);
    }

	public void getUserFromIssueID(String issueID,ApiJsonOperationCallback callback){
		List<Pair<String,String>> parameters = new ArrayList<Pair<String,String>>();
		parameters.add(new Pair<String,String>("issueID",issueID));
		mClient.invokeApi("getuserfromissueid","post",parameters,callback);
	}

	public void login(String usrname, String password,
			TableJsonOperationCallback callback) {
		JsonObject newItem = new JsonObject();
		newItem.addProperty("email", usrname);
		newItem.addProperty("password", password);
		newItem.addProperty("loginType", "handler");
		newItem.addProperty(
				"gsmRegistrationID",
				PreferenceHelper.getString("gsmRegistrationID"));
		List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		// The "login" query parameter marks this insert on the user table as a login request
		// instead of a new user record.
		parameters.add(new Pair<String, String>("login", "true"));
		mTableUser.insert(newItem, parameters, callback);
	}

	public void updateIssueImage(String userID,
			int issueID, String imageUrl, String imageType,
			TableJsonOperationCallback callback) {
		JsonObject objIssueImageUrl = new JsonObject();
		objIssueImageUrl.addProperty("issueID", issueID);
		objIssueImageUrl.addProperty("url", imageUrl);
		objIssueImageUrl.addProperty("imageType", imageType);

		List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		parameters.add(new Pair<String, String>("handlerID", userID));

		mTableImage.insert(objIssueImageUrl, parameters, callback);
	}
	
	public void changePassword(String id,String oldPass,String newPass,TableJsonOperationCallback callback){
		JsonObject jsnObj = new JsonObject();
		jsnObj.addProperty("id", id);
		jsnObj.addProperty("password", oldPass);
		jsnObj.addProperty("newPassword", newPass);
		List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		// Old and new password travel in the body, with the "changePassword" query parameter
		// set to flag the update as a password change.
		parameters.add(new Pair<String, String>("changePassword", "1"));
		mTableUser.update(jsnObj, parameters, callback);
	}
	
	public void getIssueImages(String issueID,
			TableJsonQueryCallback callback) {
		mTableImage.parameter("issueID", issueID)
				.execute(callback);
	}
	
	/**
	 * Method used to create new issue 
	 * @param title
	 * @param categoryId
	 * @param lat
	 * @param longi
	 * @param address
	 * @param pincode
	 * @param city
	 * @param state
	 * @param country
	 * @param issueImagePath
	 * @param description
	 * @param municipalityId
	 * @param callback
	 */
	public void createIssue(String title, int categoryId, double lat,
			double longi, String address, String pincode, String city,
			String state, String country, String issueImagePath,String description,String municipalityId,
			TableJsonOperationCallback callback) {

		JsonObject newItem = new JsonObject();
		newItem.addProperty("title", title);
		newItem.addProperty("categoryID", categoryId);
		newItem.addProperty("latitude", lat);
		newItem.addProperty("longitude", longi);
		newItem.addProperty("address", address);
		// A null or empty image path is sent as an empty string so the "imageName" property is
		// always present.
		String imagePath="";
		if(!TextUtils.isEmpty(issueImagePath))
			imagePath=issueImagePath;
		newItem.addProperty("imageName", imagePath);
		newItem.addProperty("description",
				description);
		newItem.addProperty("pincode", pincode);
		newItem.addProperty("city", city);
		newItem.addProperty("state", state);
		newItem.addProperty("country", country);
		newItem.addProperty("municipalityID",
				municipalityId);
		/*
		 * In background table appends id, createdAt and updatedAt field in
		 * schema. Make sure we must sync it with object created
		 */
		mTableIssues.insert(newItem, callback);

	}
	public void issueList(int issueType,String handlerID,String municipalityID,String departmentID,int issueStatus,int currentposition,String searchText,
		          ApiJsonOperationCallback apiJsonOperationCallback){
		  
		  List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		  //confirm issue type @"issueType"
		  parameters.add(new Pair<String, String>("issueType", ""+issueType));
		  //add handlerID to parametes @"handlerID"
		  parameters.add(new Pair<String, String>("handlerID", handlerID));
		  //adding municipality id to get valid issue 
		  parameters.add(new Pair<String, String>("municipalityID", municipalityID));
		  //adding department id to get valid issue 
		  parameters.add(new Pair<String, String>("departmentID", departmentID));
		  //add issue status 
		  //Confirm that pass correct parameter @Issuestatus
		  parameters.add(new Pair<String, String>("issueStatus", ""+issueStatus));
		  parameters.add(new Pair<String, String>("searchText", searchText));
		  //add current position to get top records @"skipRows"
		  parameters.add(new Pair<String, String>("skipRows", ""+currentposition));
		  //confirm max count of issue @"takeRows"
		  parameters.add(new Pair<String, String>("takeRows", ""+MAX_ISSUE_PER_CALL));
		  //function to get responce from api
		  mClient.invokeApi("handler/getIssues","get", parameters,apiJsonOperationCallback );
	}
	public void issueListByFilter(int issueType,String handlerID,String municipalityID,String departmentID,int issueStatus,int categoryID,
			double latitude,double longitude,String sortOn,String sortOrder,int currentposition,String searchString,
		          ApiJsonOperationCallback apiJsonOperationCallback){
		  
		  List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		  //confirm issue type @"issueType"
		  parameters.add(new Pair<String, String>("issueType", ""+issueType));
		  //add handlerID to parametes @"handlerID"
		  parameters.add(new Pair<String, String>("handlerID", handlerID));
		  //adding municipality id to get valid issue 
		  parameters.add(new Pair<String, String>("municipalityID", municipalityID));
		  //adding department id to get valid issue 
		  parameters.add(new Pair<String, String>("departmentID", departmentID));
		  
		  parameters.add(new Pair<String, String>("issueStatus", ""+issueStatus));
		  parameters.add(new Pair<String, String>("categoryId", ""+categoryID));
		  parameters.add(new Pair<String, String>("latitude", ""+latitude));
		  parameters.add(new Pair<String, String>("longitude", ""+longitude));
		  parameters.add(new Pair<String, String>("sortOn", sortOn));
		  parameters.add(new Pair<String, String>("sortOrder", sortOrder));
		  parameters.add(new Pair<String, String>("searchText", searchString));
		  //add current position to get top records @"skipRows"
		  parameters.add(new Pair<String, String>("skipRows", ""+currentposition));
		  //confirm max count of issue @"takeRows"
		  parameters.add(new Pair<String, String>("takeRows", ""+MAX_ISSUE_PER_CALL));
		  //function to get responce from api
		  mClient.invokeApi("handler/getIssues","get", parameters,apiJsonOperationCallback );
	}
	public void readHandlersFromDepartment(String municipalityId, String deptID,
			TableJsonQueryCallback callback) {
		mTableUser.parameter("loginType", "handler")
				.parameter("municipalityID", municipalityId)
				.parameter("departmentID", deptID)
				.execute(callback);
	}

	public void addComment(int issueID, 
			String comment, String imageUrl, String commentType,
			boolean isPublic, TableJsonOperationCallback callback) {

		/* Create a new item */
		JsonObject item = new JsonObject();
		item.addProperty("issueID", issueID);
		item.addProperty("userID",
				PreferenceHelper
						.getInteger("PREFERECE_USER_ID"));
		item.addProperty("commentText", comment);
		item.addProperty("imageName", imageUrl);
		item.addProperty("commentType", commentType);
		// The flag is sent unchanged under the "isPublic" key.
		item.addProperty("isPublic", isPublic);

		/*
		 * In background table appends id, createdAt and updatedAt field in
		 * schema. Make sure we must sync it with object created
		 */
		mTableComment.insert(item, callback);
	}
	
	   public void getIssueOwnerDetails(int userId, TableJsonQueryCallback callback) {
			mTableUser
					.parameter("id",
							String.valueOf(userId))
					.parameter("action", "get")
					.execute(callback);
		}

	public void getCategoryByDept(String municipalityID, String deptID, ApiJsonOperationCallback apiJsonOperationCallback) {
		List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		parameters.add(new Pair<String, String>("municipalityID", municipalityID));
		parameters.add(new Pair<String, String>("departmentID", deptID));
		mClient.invokeApi("municipality/getDepartmentCategories", "get", parameters, apiJsonOperationCallback);
	}


	public void getMunicipalityDetails(String lat, String longi,String city,String country,
			ApiJsonOperationCallback apiJsonOperationCallback){
		List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		parameters.add(new Pair<String, String>("latitude", lat));
		parameters.add(new Pair<String, String>("longitude", longi));
		parameters.add(new Pair<String, String>("city", city));
		parameters.add(new Pair<String, String>("country", country));
		try {
			mClient.invokeApi("municipality/getMunicipality", "get", parameters, apiJsonOperationCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getIssueComments(int issueId,ApiJsonOperationCallback callback){
    	List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		parameters.add(new Pair<String, String>("issueID", String.valueOf(issueId)));
		mClient.invokeApi("handler/getIssueComments", "get", parameters, callback);
    }
	
	public void readSettings(int userId,TableJsonQueryCallback callback){
		mTableSetting.parameter(Constant.userID, String.valueOf(userId)).execute(callback);
		
	}

	public void insertSettings(int userId,boolean changeStatusOfOwnIssue,
			boolean commentOwnIssue,boolean supportOwnIssue,boolean newIssueInNeighbourhood,
			ApiJsonOperationCallback callback){
		
		JsonObject newItem = new JsonObject();
		newItem.addProperty(Constant.userID, userId);
		newItem.addProperty(Constant.changeStatusOfOwnIssue, changeStatusOfOwnIssue);
		newItem.addProperty(Constant.commentOwnIssue, commentOwnIssue);
		newItem.addProperty(Constant.supportOwnIssue, supportOwnIssue);
		newItem.addProperty(Constant.newIssueInNeighbourhood, newIssueInNeighbourhood);
		mClient.invokeApi(Constant.API_SETUSERSETTING, newItem,callback);
		
	}
	
	/**
	 * Check user authentication
	 * 
	 * @return true if a user id is saved in preference
	 */
	public boolean isUserAuthenticated() {
		boolean isUserAuthenticated = false;
		String provider = PreferenceHelper
				.getString("PREFERECE_PROVIDER");
		int userId = PreferenceHelper
				.getInteger("PREFERECE_USER_ID");
		String token = PreferenceHelper.getString(TOKEN);
		// Only a positive stored user id counts as logged in; an absent id is treated as not
		// authenticated and the client user is left unset.
		if (userId > 0) {
			isUserAuthenticated = true;
			setUserData(userId, provider, token);
		}
		return isUserAuthenticated;
	}

	/**
	 * Returns user data in MobileServiceUser object
	 * 
	 * @param provider
	 *            {@link String} Provider type
	 * @param userId
	 *            int userId
	 * @param token
	 *            {@link String} user reviously saved server token
	 */
	public MobileServiceUser setUserData(int userId, String provider,
			String token) {
		// The client user id is rebuilt as provider + ":" + userId, the same shape
		// setUserAndSaveData and saveUserData split on.
		MobileServiceUser user = new MobileServiceUser(provider + ":" + userId);
		user.setAuthenticationToken(token);
		mClient.setCurrentUser(user);
		return user;
	}

	/**
	 * Set user data and save to preference
	 * 
	 * @param jsonObject
	 *            {@link JsonObject} containing userID and server token.
	 */
	public void setUserAndSaveData(JsonObject jsonObject) {
		// The userID value must look like "provider:number", for example "custom:42" gives
		// provider "custom" and user id 42; a value without a colon throws
		// ArrayIndexOutOfBoundsException and a non-numeric tail throws NumberFormatException.
		String userID = jsonObject.getAsJsonPrimitive("userID").getAsString();
		String token = jsonObject.getAsJsonPrimitive("token").getAsString();
		MobileServiceUser user = setUserData(
				Integer.parseInt(userID.split(":")[1]), userID.split(":")[0],
				token);
		saveUserData(user);
	}

	/**
	 * Save user data to preference
	 * 
	 * @param user
	 *            {@link MobileServiceUser} object to be saved.
	 */
	private void saveUserData(MobileServiceUser user) {
		mClient.setCurrentUser(user);
		// The current user id is split back into provider and number so the three preference keys
		// read by isUserAuthenticated stay in step with what setUserData builds.
		String userId[] = mClient.getCurrentUser().getUserId().split(":");
		PreferenceHelper.putString("PREFERECE_PROVIDER",
				userId[0]);
		PreferenceHelper.putInteger("PREFERECE_USER_ID",
				Integer.valueOf(userId[1]));
		PreferenceHelper.putString(TOKEN, mClient.getCurrentUser()
				.getAuthenticationToken());
	}

	/**
	 * Clears all the data saved in preference on logout
	 */
	public void logout(boolean intent_to_redirect) {
		// The cookie sync manager instance must exist before CookieManager is used on older
		// platform versions.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();

		// Remove all the cookies for authentication
		cookieManager.removeAllCookie();
		// Clears the "UserData" preference file, then logs the client out, so the next
		// isUserAuthenticated call finds no user id.
		SharedPreferences settings = mContext.getSharedPreferences("UserData",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = settings.edit();
		preferencesEditor.clear();
		preferencesEditor.commit();

		mClient.logout();
		if (intent_to_redirect) {
			Intent intent = new Intent(mContext, ActivityLogin.class);
			// NEW_TASK is required because mContext may not be an Activity; CLEAR_TOP drops
			// screens above the login screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}

	}

	/**
	 * Passes every request through unchanged; this is the hook where headers or retries would be
	 * added for all calls.
	 */
	private class MyServiceFilter implements ServiceFilter {

		@Override
		public ListenableFuture<ServiceFilterResponse> handleRequest(
				ServiceFilterRequest request,
				NextServiceFilterCallback nextServiceFilterCallback) {
			return nextServiceFilterCallback.onNext(request);
		}
	}

	/*
	 * Keys used for reading and parsing web service
	 */
	public static class Constant {

		public static final String SERVER_TABLE_USER = "user";
		public static final String SERVER_TABLE_ISSUE = "issue";
		public static final String SERVER_TABLE_SUPPORT = "support";
		public static final String SERVER_TABLE_CATEGORY = "category";
		public static final String SERVER_TABLE_COMMENT = "comment";
		public static final String SERVER_TABLE_IMAGE = "image";

		public static final String SERVER_TABLE_SETTING = "setting";
		
		public final static String API_SETUSERSETTING = "setusersetting";
        public final static String API_setNeighbourhood = "setNeighbourhood";

     // The name of the user id column
    	public final static String userID = "userID";

    	// The name of the change status of own issue column
    	public final static String changeStatusOfOwnIssue = "changeStatusOfOwnIssue";

    	// The name of the comment on own issue column
    	public final static String commentOwnIssue = "commentOwnIssue";

    	// The name of the support Own Issue column
    	public final static String supportOwnIssue = "supportOwnIssue";

    	// The name of the new issue in neighbourhood column
    	public final static String newIssueInNeighbourhood = "newIssueInNeighbourhood";
	}
}
