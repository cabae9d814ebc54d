/*
 * Hosts the Unity player and exposes public methods that post their work to the Android UI thread:
 * rewarded video ads, in-app billing, toasts, sharing, store links and an exit dialog. onCreate
 * reads the SDK level, lays the main layout with its logo view over the Unity content, starts the
 * ads SDK when the level is at least 9, and builds the billing helper. Ad results reach the game
 * through UnitySendMessage, addressed to the object named in a static field that each
 * ShowRewardVideoUnityAds call replaces. Activity results and destruction are passed to the
 * billing helper, which gets first claim on each result.
 */
package com.zallelin.gettingover;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity implements IUnityAdsListener {
	/**
	 * Found in onCreate after the main layout is added; hideLogoView fades it out and then removes
	 * it from layout.
	 */
	private RelativeLayout logoView;

	/**
	 * -1 means the level has not been read yet; GetSDKLevel fills it once and IsUnityAdsReady
	 * reads it, so before onCreate it reports false.
	 */
	private int sdkLevel = -1;
	private boolean enableUnityAds =true;
	/**
	 * Static, so it is shared by every instance; each ShowRewardVideoUnityAds call overwrites it,
	 * and later ad callbacks go to the latest name.
	 */
	private static String unityAdsCallBackObjName = "_BDAdsHelper";
	private MyIAPHelper myIAPHelper;


	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Keeps the display awake while this activity is in front; a failure here is only
			// printed so startup continues.
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Besides returning the level, this call caches it in sdkLevel for IsUnityAdsReady.
		int level = GetSDKLevel();

        LayoutInflater inflater = getLayoutInflater();
        View mainView = inflater.inflate(R.layout.main, null);
        // addContentView adds the layout on top of the content already set, so the logo covers the
        // game until hideLogoView runs.
        addContentView(mainView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        // Must follow addContentView, because findViewById only searches views already attached to
        // the window.
        logoView = findViewById(R.id.logoView);

		//unity ads init
		Log.w("tag","==== UnityAds onCreate initialize111: "+level);
		// The ads SDK is only started on level 9 or above; on level 8, for example, no ads are
		// initialized and IsUnityAdsReady stays false.
		if(level >= 9 && enableUnityAds){

			try {
				UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);
				UnityAds.setListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Built after ads setup; createBilling only sets up billing when the public key has been
		// changed from its initial value.
		myIAPHelper = new MyIAPHelper(this);
		myIAPHelper.createBilling();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the result first; only results it does not handle reach the
		// default handling.
		if (!myIAPHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The billing helper is disposed before the activity finishes tearing down.
		myIAPHelper.onDestroy();
		super.onDestroy();
	}

	public void callBilling(final String sku)
	{
		// Posted with runOnUiThread so that callers on any thread can start the purchase flow.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myIAPHelper.callBilling(sku);
			}
		});
	}


	/*
	 *   **************************************  Unity Ads  *******************************************
	 */
	public void ShowRewardVideoUnityAds(final String callBackObjName)
	{
		// Stored before the show is posted, so the finish callback of this ad goes to the new
		// object.
		unityAdsCallBackObjName = callBackObjName;
		Log.w("tag", "show UnityAds video unity ads! objectname="+callBackObjName);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// When no ad is ready nothing is shown and no callback is sent to the game.
					if (UnityAds.isReady()) UnityAds.show(MainActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean IsUnityAdsReady()
	{
		boolean isReady = false;

		// Uses the cached level, so this returns false until onCreate has called GetSDKLevel, and
		// on any level below 9.
		if(sdkLevel >= 9) {
			try {
				isReady = UnityAds.isReady();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isReady;
	}

	@Override
	public void onUnityAdsReady(String placementId){

		// Tells the current callback object that an ad can be shown; the placement id is only
		// logged.
		UnityPlayer.UnitySendMessage(unityAdsCallBackObjName, "OnUnityAdsReady", "COMPLETED");
		Log.w("AdsHelper", "UnityAds onUnityAdsReady"+placementId);
	}

	@Override
	public void onUnityAdsStart(String placementId){
		Log.w("AdsHelper", "onUnityAdsStart"+placementId);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState){
		Log.w("AdsHelper", "UnityAds onUnityAdsFinish callback");
		try{
			// Only a COMPLETED finish sends "COMPLETED"; a skipped, failed or null state sends
			// "Error".
			if (finishState != null && finishState == UnityAds.FinishState.COMPLETED){
				UnityPlayer.UnitySendMessage(unityAdsCallBackObjName, "UnityAdsCallBack", "COMPLETED");
			}else{
				UnityPlayer.UnitySendMessage(unityAdsCallBackObjName, "UnityAdsCallBack", "Error");
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message){
		Log.w("AdsHelper", "onUnityAdsError"+error+message);
	}


	/*
	* ******************************    END UNITY ADS   ********************************************
	*/






	
	public void TestAndroid()
	{
		Log.w("tag","this is called from unity, print in android");
	}
	
	
    public void gotoMarket(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // Any URL the system can open works here; if no activity handles it, startActivity
                // throws and a long toast is shown instead.
                it.setData(Uri.parse(url));
                try {
                    startActivity(it);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    public void hideLogoView()
    {
        runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try{
					// Fades from fully opaque to fully transparent over 200 ms.
					AlphaAnimation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
					fadeAnim.setDuration(200);
					fadeAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The alpha animation alone does not keep the view hidden after it
							// ends, so the view is set to GONE to stay out of sight and out of
							// layout.
							logoView.setVisibility(View.GONE);
						}
					});
					logoView.startAnimation(fadeAnim);

				}
				catch(Exception e){
					e.printStackTrace();
				}


			}
		});
	}
	public void showMoreGames()
    {
        final String moreGamesUrl =
    			"https://play.google.com/store/apps/developer?id=Example.Studio";

    	runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try{

					Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_VIEW);    

				    intent.setData(Uri.parse(moreGamesUrl));
				    // Targets one browser activity by package and class; if that component is not
				    // present, startActivity throws, the exception is only printed and nothing
				    // opens.
				    intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
					startActivity(intent);
						
				}
				catch(Exception e){
					e.printStackTrace();
				}	


			}
		});
    }

	public void showToastLong(final String toastString)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, toastString, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public void showToastShort(final String toastString)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, toastString, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean isAppInstalled(String packageName) {
		boolean installed =false;
		try {
			// Lookup succeeds only when the package is installed; NameNotFoundException means it
			// is not.
			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed =true;
		} catch(PackageManager.NameNotFoundException e) {
			installed =false;
		}
		return installed;
	}




	public void backKeyPressed()
	{
		Log.w("tag","backkey pressed");
        runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		        builder.setIcon(android.R.drawable.ic_dialog_info);
		        builder.setTitle("Exit");
		        builder.setMessage("Are you sure to Exit?");
		        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	// Finishes the activity and then ends the whole process.
		            	finish();
		                System.exit(0);
		            }
		        });

		        builder.setNeutralButton("More Games", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                try {
		                    dialog.dismiss();
		                    // showMoreGames posts its own work to the UI thread, so it can be
		                    // called from this click handler.
		                    showMoreGames();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
		        });


		        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                try {
		                	dialog.dismiss();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
		        });    
		        builder.create().show();
			}
		});

	}
	
	public void shareImage(final String imagePath, final String msg)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				boolean isTextOnly = false;
				Intent intent = new Intent(Intent.ACTION_SEND);

				// Falls back to a text share when the path is null or empty, or names no existing
				// regular file; for example, a path to a deleted screenshot shares only text.
				if (imagePath == null || imagePath.equals("")) {
					isTextOnly = true;
				} else {
					File f = new File(imagePath);
					if (!f.exists() || !f.isFile()) {
						isTextOnly = true;
					}
				}

				if (isTextOnly) {
					intent.setType("text/plain");
					// The text is msg, the app name in quotes, a fixed message and a store link
					// built from this package name.
					intent.putExtra(Intent.EXTRA_TEXT, msg + "\""
							+ getString(R.string.app_name)
							+ "\" This game is so Amazing\uff01Come and Play with me! Download from Google Play! https://play.google.com/store/apps/details?id="
							+ getPackageName() + "&referrer=utm_source%3Dshare");

				} else {
					// With a readable file the image is sent as a PNG stream and msg is not
					// included.
					intent.setType("image/png");
					Uri uri = Uri.fromFile(new File(imagePath));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				// The chooser is started with a new-task flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		        startActivity(Intent.createChooser(intent, "Share image using"));
			}
		});
	}


	/*
	 * ********************* Inner used Function *********************
	 */
	public boolean CheckNetworkAccess(){
		boolean hasNetwork =false;
		try{
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// No active network yields false; any exception while querying also leaves false.
			if (info != null){
				hasNetwork =info.isConnected();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		return hasNetwork;
	}

	public int GetSDKLevel()
	{
		// Cached after the first call, so reflection runs at most once per instance.
		if(sdkLevel != -1)
			return sdkLevel;
		// Fallback kept when the reflective read fails.
		sdkLevel =5;
		try {
			// read SDK_INT by reflection, keeping the fallback value if it is missing
			Field sdkIntField = Build.VERSION.class.getField("SDK_INT");
			// SDK_INT is static, so no instance is passed.
			sdkLevel = sdkIntField.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkLevel;
	}
}
