/*
 * Hosts a single WebFragment in a portrait activity and gives callers static launchers that pack a
 * URL, a title, optional inline HTML content and a source type into intent extras. Every public
 * entry point goes through launch, which substitutes a default agreement page when the URL is
 * empty. onCreate inflates the container layout, and initWebFragment reads the same extras back
 * and hands them to WebFragment.create. A back press goes to the fragment first, so in-page web
 * history is walked before the activity closes.
 */
package com.meta.android.mpg.web;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResourceUtil;

public class MpgWebActivity extends Activity {

  private WebFragment webFragment;


  /**
   * The empty content string makes the fragment load the URL. The customer-service source type
   * makes WebFragment drop the web container's top margin and use the overlay styling.
   */
  public static void startCustomerService(Context context) {
    launch(context, "https://support.service.example/", "", "客服中心", WebFragment.TYPE_FROM_CUSTOMER_ACTIVITY);
  }

  public static void start(Context context, String urlLink, String title) {
    startWithContent(context, urlLink, null, title);
  }

  public static void startWithContent(Context context, String urlLink, String content,
      String title) {
    launch(context, urlLink, content, title, WebFragment.TYPE_FROM_ASSIST_EXPLAIN_PAGE);
  }

  /**
   * A null context returns without doing anything. The extra keys written here must match the ones
   * initWebFragment reads.
   */
  private static void launch(Context context, String url, String content, String title,
      int typeFrom) {
    if (context == null) {
      return;
    }
    // Because of this fallback, the URL extra is always present on intents built here.
    if (TextUtils.isEmpty(url)) {
      url = "http://cdn.agreement.example/app/userAgreement/certification.html";
    }
    Intent startIntent = new Intent(context, MpgWebActivity.class);
    if (!TextUtils.isEmpty(url)) {
      startIntent.putExtra("extra_string_url", url);
    }
    startIntent.putExtra("extra_string_title", title);
    // Content is attached only when it is non-empty, and WebFragment loads content in preference
    // to the URL when both are set.
    if (!TextUtils.isEmpty(content)) {
      startIntent.putExtra("EXTRA_CONTENT", content);
    }
    startIntent.putExtra("EXTRA_TYPE_FROM", typeFrom);
    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
    // activity, such as the application.
    if (!(context instanceof Activity)) {
      startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(startIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Whatever layout is returned must contain the fl_container_common view that initWebFragment
    // targets.
    setContentView(getContainerLayoutId());
    initWebFragment();
  }

  private void initWebFragment() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }

    // The URL default is repeated here for intents that were not built through launch.
    String url = intent.getStringExtra("extra_string_url");
    if (TextUtils.isEmpty(url)) {
      url = "http://cdn.agreement.example/app/userAgreement/certification.html";
    }
    String title = intent.getStringExtra("extra_string_title");
    // After recreation the framework restores the fragment under this tag, so a second one is not
    // added. In that case webFragment stays null, and onBackPressed goes straight to the default
    // behaviour.
    Fragment existFragment = getFragmentManager().findFragmentByTag(WebFragment.TAG);
    if (existFragment != null) {
      return;
    }

    webFragment = WebFragment.create(url, intent.getStringExtra("EXTRA_CONTENT"), title,
        intent.getIntExtra("EXTRA_TYPE_FROM", WebFragment.TYPE_FROM_ASSIST_EXPLAIN_PAGE));
    // commitAllowingStateLoss does not throw if state has already been saved, but the transaction
    // can be lost in that case.
    getFragmentManager()
        .beginTransaction()
        .replace(ResourceUtil.getId("fl_container_common"), webFragment, WebFragment.TAG)
        .commitAllowingStateLoss();
  }

  /**
   * This method is protected so a subclass can supply its own layout. That layout must still
   * provide the container id.
   */
  protected int getContainerLayoutId() {
    return ResourceUtil.getLayout(this, "mpg_common_fl_container");
  }

  @Override
  public void onBackPressed() {
    // tryGoBack returns true only when the web view had history to step back through. Only then is
    // the press consumed.
    if (webFragment != null && webFragment.isAdded() && webFragment.tryGoBack()) {
      return;
    }
    super.onBackPressed();
  }
}
