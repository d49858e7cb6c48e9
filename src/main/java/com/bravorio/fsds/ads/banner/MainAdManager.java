/*
 * Runs a home-screen banner carousel of native ads and a native list ad through one process-wide
 * instance that getInstance creates lazily. initBanner binds views from a container, sets
 * visibility from paid, VIP and ad-free status, and adds the share element and queued banners to
 * the pager. Its page-change listener updates the title text, fires whenShow when a different
 * element is selected and records realPosition. Closing goes through a popup over the banner that
 * either hides it or opens the pay screen. List ads come from a factory whose type is read from
 * the "adSwitcher" preferences, so initPrefs (run by the constructor) must precede getFactoryType
 * and loadAdByPreference, while initBanner must precede any method that touches the bound views.
 */
package com.bravorio.fsds.ads.banner;

import com.bravorio.fsds.ui.MainFragment.NativeListAdListener;

import com.bravorio.fsds.ui.MainFragment.NativeList2AdListener;

import com.bravorio.fsds.account.banner.PayActivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.bravorio.version.R;
import com.bravorio.version.ShareActivity;
import com.bravorio.fsds.account.ConnectionChecker;
import com.bravorio.fsds.account.DensityUtil;
import com.bravorio.fsds.account.VipUtil;
import com.bravorio.fsds.ppp.ali.PU;
import com.bravorio.fsds.ui.MainFragment;

import app.config.GlobalConfig;

import strategy.SplashAdStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import page.PageNameProvider;

public class MainAdManager {

	/**
	 * Set by getInstance and reset to null by destroyInstance, so the next getInstance builds a
	 * fresh instance that reads the preferences again.
	 */
	public static MainAdManager instance;
	/**
	 * Tag key for the share banner's view holder; initBanner assigns it before calling
	 * initShareBanner, which uses it.
	 */
	public int viewHolderId;
	public String packageName;
	public SharedPreferences switchPrefs;
	public SharedPreferences timePrefs;
	public SharedPreferences channelPrefs;
	public ImageView logoView;
	public TextView actionText;
	public AvdsFactory factory;
	/**
	 * Time of the last click accepted by isThrottled, in epoch milliseconds.
	 */
	public long lastClickTime;
	public AdCarouselPager bannerPager;
	public RelativeLayout bannerLayout;
	public RelativeLayout titleLayout;
	public TextView titleText;
	/**
	 * True while the user drags a pager with more than one page; reset when scrolling goes idle.
	 */
	public boolean pagerScrolling;
	public NativeListAvd listAd;
	public View littleContent;
	public TextView littleTitle;
	public TextView littleDesc;
	public SplashAdStrategy<NativeAvd> adListener;
	/**
	 * Not assigned in this class; initShareBanner builds its view only when it is set, and
	 * initBanner adds it to the pager first.
	 */
	public CarouselElement shareBanner;
	/**
	 * Main-looper handler; pauseAds and destroyInstance call removeCallbacksAndMessages(null) on
	 * it to drop anything still pending.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * 所有需要展示的广告
	 */
	public Map<String, CarouselElement> adMap = new HashMap<String, CarouselElement>();
	/**
	 * banner的容器中的广告
	 */
	public ArrayList<CarouselElement> banners = new ArrayList<CarouselElement>();
	/**
	 * 已被曝光的广告
	 */
	public HashSet<String> shownPositions = new HashSet<String>();

	/**
	 * 为true时不更新标题文字
	 */
	public boolean titleUpdateSuppressed = false;

	public ArrayList<AvdsFactory> factories = new ArrayList<AvdsFactory>();

	/**
	 * Reads preferences through GlobalConfig's application context, so that context must be set
	 * before the first getInstance call.
	 */
	private MainAdManager() {
		initPrefs(GlobalConfig.getAppContext());
	}

	/*
	 * 双重检查加锁的单例
	 */
	public static MainAdManager getInstance() {
		// The outer check skips locking once the instance exists; the inner check keeps two racing
		// threads from both constructing it.
		if (instance == null) {
			synchronized (MainAdManager.class) {
				if (instance == null) {
					instance = new MainAdManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The view's context must implement PageNameProvider, or the casts below throw
	 * ClassCastException; a null view returns before anything is reported.
	 */
	public void showCloseGuide(View view, View.OnClickListener listener, String from) {
		if (view == null) return;
		//显示关闭广告引导提示框
		Context context = view.getContext();
		BiReport.builder().clickView(((PageNameProvider) context).getPageName(), from + "-关闭广告");
		PopupWindow popupWindow = new PopupWindow(context);
		View closeAdView = LayoutInflater.from(context).inflate(R.layout.ly_banner_close_guide, null);
		View btnCloseAd = closeAdView.findViewById(R.id.btn_close_ad);
		btnCloseAd.setOnClickListener(v -> onCloseAdClick(listener, context, from, popupWindow, v));
		View btnGoToPay = closeAdView.findViewById(R.id.go_to_pay);
		btnGoToPay.setOnClickListener(v -> onGoToPayClick(context, from, popupWindow, v));
		popupWindow.setContentView(closeAdView);
		// A background is set so that, together with setOutsideTouchable, a touch outside the
		// popup can dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup matches the view's size, and with NO_GRAVITY the window coordinates from
		// getLocationInWindow place it exactly over the view.
		popupWindow.setWidth(view.getWidth());
		popupWindow.setHeight(view.getHeight());
		int[] location = new int[2];
		view.getLocationInWindow(location);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
		BiReport.builder().exposureDialog(((PageNameProvider) context).getPageName(), from + "-banner广告关闭弹窗");
	}

	/**
	 * Runs the caller's listener first (null is allowed), then reports the click and dismisses the
	 * popup.
	 */
	public static void onCloseAdClick(View.OnClickListener listener, Context context, String from, PopupWindow popupWindow, View v) {
		if (null != listener) {
			listener.onClick(v);
		}
		BiReport.builder().clickView(((PageNameProvider) context).getPageName(), from + "-banner广告关闭弹窗-关闭广告");
		popupWindow.dismiss();
	}

	/**
	 * Reports the click, opens PayActivity with the "check_order" extra, then dismisses the popup.
	 */
	public static void onGoToPayClick(Context context, String from, PopupWindow popupWindow, View v) {
		BiReport.builder().clickView(((PageNameProvider) context).getPageName(), from + "-banner广告关闭弹窗-立即开通");
		Intent intent= new Intent(context, PayActivity.class);
		intent.putExtra("check_order","5");
		context.startActivity(intent);
		popupWindow.dismiss();
	}

	/**
	 * The view's context must be an Activity containing view_polling_layout; polling stops before
	 * the popup so the layout does not rotate under it.
	 */
	public void showPollingCloseGuide(View view, String from) {
		Context context = view.getContext();
		ViewPollingLayout pollingLayout = ((Activity) context).findViewById(R.id.view_polling_layout);
		pollingLayout.stopPolling();
		showCloseGuide(pollingLayout, v -> removePollingView(pollingLayout, view, v), from);
	}

	/**
	 * Removes every list entry that is the same object as view's parent. Example: list [A, B, C]
	 * with parent B becomes [A, C] and is written back; with no match, setViewList is not called.
	 */
	public static void removePollingView(ViewPollingLayout pollingLayout, View view, View v) {
		List<View> viewList = pollingLayout.getViewList();
		boolean remove = false;
		if (null != viewList) {
			Iterator<View> it = viewList.iterator();
			while (it.hasNext()) {
				View view2 = it.next();
				if (view2 == view.getParent()) {
					it.remove();
					remove = true;
				}
			}
		}
		if (remove) {
			pollingLayout.setViewList(viewList);
		}
	}

	/**
	 * The returned listener opens the close guide over bannerPager; context is only logged.
	 */
	public View.OnClickListener createCloseListener(Context context, View.OnClickListener listener) {
		return v -> bindCloseListener(listener, context, v);
	}

	private void bindCloseListener(View.OnClickListener listener, Context context, View v) {
		showCloseGuide(bannerPager, view -> onBannerClose(listener, view), "Banner");
		Log.d("AdManagerOfMain", "getRemoveAdListener: " + context);
	}

	/**
	 * Hides both the pager and its container before forwarding the click to the optional listener.
	 */
	private void onBannerClose(View.OnClickListener listener, View v) {
		bannerPager.setVisibility(View.GONE);
		bannerLayout.setVisibility(View.GONE);
		if (null != listener) {
			listener.onClick(v);
		}
	}

	/**
	 * The title layout is shown first, but when the element has a native ad, showAdContent hides
	 * it again. So the title stays visible only for a null element or one without an ad.
	 */
	public void onBannerShow(Context context, CarouselElement cb) {
		setBannerVisible(true);
		Log.d("AdManagerOfMain", "onePageBannerWhenShow: " + InitFactory.b_total + ", " + cb);
		if (null != cb) {
			NativeAvd ad = cb.nativeAd;
			if (null != ad) {
				ad.whenShow();
				showAdContent(cb);
			}
		}
	}

	public void onBannerPause() {

	}

	/**
	 * Banner广告响应点击广告区域或"查看详情"时，需要驱动广告事件回调
	 */
	public final void clickAdView() {
		try {
			if (bannerPager != null) {
				int currentItem = bannerPager.getCurrentItem();
				CarouselElement cb = bannerPager.getElement(currentItem, false);
				if (null != cb) {
					ViewGroup adContainer = (ViewGroup) cb.view;
					ViewGroup adView = (FrameLayout) adContainer.findViewById(R.id.fl_native);
					if (cb.getAd_source() == 31) {
						int count = adView.getChildCount();
						boolean btnClicked = false;
						for (int i = 0; i < count; i++) {
							View childView = adView.getChildAt(i);
							if (childView != null && TextUtils.equals((String) childView.getTag(), "jrtt_new_button")) {
								childView.performClick();
								btnClicked = true;
							}
						}
						if (!btnClicked) {
							adContainer.performClick();
						}
					} else
						adContainer.performClick();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while the set is empty. Otherwise it clears the set and keeps only the current
	 * element's index when its source is 3. Example: set {"2"}, realPosition 4 with index 7 and
	 * source 3 gives {"7"}.
	 */
	public void recordAdShown() {
		if (shownPositions != null && shownPositions.size() > 0) {
			synchronized (shownPositions) {
				shownPositions.clear();
			}
			Log.d("AdManagerOfMain", "mRealPosition = " + realPosition);
			if (realPosition >= 0) {
				CarouselElement cb = bannerPager.getElement(realPosition, true);
				if (null != cb) {
					if (cb.getAd_source() == 3) {
						if (!shownPositions.contains(String.valueOf(cb.index))) {
							shownPositions.add(String.valueOf(cb.index));
						}
					} else {
						cb.getAd_source();
					}
				}
			}
		}
	}

	public void setAdListener(SplashAdStrategy<NativeAvd> listener) {
		this.adListener = listener;
	}

	/**
	 * 显示广告内容
	 */
	public final void showAdContent(CarouselElement cb) {
		Log.d("AdManagerOfMain", "showAdContent: " + cb.nativeAd.getAdLogo());
		if (cb.nativeAd != null) {
			Log.d("AdManagerOfMain", "showAdContent: getAd_body=" + cb.nativeAd.getAd_body());
			bannerPager.setVisibility(View.VISIBLE);
			bannerLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.GONE);
			if (bannerPager != null) bannerPager.setTitleMode(false);
			TextView text = (TextView) cb.view.findViewById(R.id.adv_title_bottom);
			TextView littleBody = (TextView) cb.view.findViewById(R.id.adv_dec_bottom);
			// With an empty ad body, the bottom description is hidden so the title can wrap to
			// three start-aligned lines.
			if (text != null && TextUtils.isEmpty(cb.nativeAd.getAd_body())) {
				if (null != littleBody) {
					littleBody.setVisibility(View.GONE);
				}
				text.setMaxLines(3);
				text.setSingleLine(false);
				text.setGravity(Gravity.START);
			}
			if (null != logoView) {
				logoView.setVisibility(View.GONE);
				//头条广告在展示角标时 按钮区域右侧距离预置
				if (AvdsFactory.isJrttPlat(cb.adPlat)) {
					Context context = logoView.getContext();
					int screenWidth = ResourceUtil.getScreenWidth(context);
					int logoMargin = DensityUtil.dp2px(context, 6);
					// Example at 1080 px width and density 3: (1080 − 60) / 3 + 18 = 358 px.
					// logoView then receives actionText's own LayoutParams object with this right
					// margin.
					int rightMargin = (screenWidth - DensityUtil.dp2px(context, 20)) / 3 + logoMargin;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionText.getLayoutParams();
					params.rightMargin = rightMargin;
					logoView.setLayoutParams(params);
					if (null != cb.nativeAd.getAdLogo()) {
						logoView.setImageBitmap(cb.nativeAd.getAdLogo());
						logoView.setVisibility(View.VISIBLE);
					}
				}
			}
			actionText.setVisibility(View.GONE);
		}
	}

	/**
	 * 控制轮播banner及标题栏的显示
	 */
	public void setBannerVisible(boolean visible) {
		if (bannerPager != null) {
			bannerPager.setVisibility(View.VISIBLE);
		}
		if (titleLayout != null) {
			Log.d("AdManagerOfMain", "showBanner: " + visible);
			titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void updateTitle() {
		if (titleUpdateSuppressed) {
			return;
		}
		// Shows the preset text stored at key 0 of the current element; needs titleText, which
		// initLittleViews binds.
		titleText.setText((CharSequence) bannerPager.getElement(bannerPager.getCurrentItem(), false).values.get(0));
	}


	/**
	 * The pager calls update after its data changes; initBanner installs it through
	 * pagerUpdateListener.
	 */
	private class MyAdListener implements AdCarouselPager.PagerUpdateListener {

		@Override
		public void update() {
			updateTitle();
		}
	}



	/**
	 * 销毁广告资源并释放单例
	 */
	public void destroyInstance() {
		handler.removeCallbacksAndMessages(null);
		if (bannerPager != null) {
			bannerPager.destroy();
			bannerPager.clear();
		}
		adMap.clear();
		AvdImageFilterManager.getInstance().cleanBannerList();
		instance = null;
		if (adListener != null) {
			adListener.release();
		}
	}

	/**
	 * 销毁广告资源，仅销毁banner
	 */
	public void pauseAds() {
		handler.removeCallbacksAndMessages(null);
		if (bannerPager != null) {
			bannerPager.pause();
			bannerPager.clear();
		}
		adMap.clear();
		if (adListener != null) {
			adListener.release();
		}
	}

	/**
	 * 恢复广告，且只恢复banner
	 */
	public void resumeAds() {
		// Resumes the factory of each element in adMap, skipping null elements and null factories.
		AvdImageFilterManager.getInstance().cleanBannerList();
		Log.v("AdManagerOfMain", "fetResumeAd");
		for (Map.Entry<String, CarouselElement> entry : adMap.entrySet()) {
			CarouselElement cb = entry.getValue();
			if (null != cb) {
				AvdsFactory adsFactory = cb.adsFactory;
				if (null != adsFactory) {
					adsFactory.resumAd();
				}
			}
		}
	}

	/**
	 * Returns early unless ShareUtil.checkOldMan passes. The ad of kind 6 is cast to
	 * NativeListAvd, tagged with the factory type and loaded with the fragment's
	 * NativeList2AdListener.
	 */
	public void loadListAd(Context context, MainFragment fragment) {
		if (!ShareUtil.checkOldMan(context)) return;
		int icType = getFactoryType();
		Log.v("AdManagerOfMain", "factory type:" + icType);
		factory = InitFactory.
				initAdFactory(context,
						icType);

		if (null != factory) {
			listAd =
					(NativeListAvd) factory.
							getAD(6);

			if (null != listAd) {
				listAd.setAd_source(icType);
				listAd.applyNativeAd(
						context,
						fragment.new NativeList2AdListener(listAd));
			} else {
				Log.e("AdManagerOfMain", "adsFactory have not nativeList2 ad!");
			}
		}
	}

	public void loadAdByPreference(Context context, MainFragment fragment) {
		// The preference key name comes from InitFactory; a missing value gives type -1, which is
		// passed to initAdFactory unchanged.
		String icStrPrefer = InitFactory.getPref("ic", 1);
		int icType = switchPrefs.getInt(icStrPrefer, -1);
		Log.v("AdManagerOfMain", "factory type:" + icType);
		factory = InitFactory.
				initAdFactory(context,
						icType);

		// Unlike loadListAd, this requests kind 3, sets no ad source and uses
		// NativeListAdListener.
		if (null != factory) {
			listAd =
					(NativeListAvd) factory.
							getAD(3);

			if (null != listAd) {
				listAd.
						applyNativeAd(
								context,
								fragment.new NativeListAdListener(listAd));
			} else {
				Log.e("AdManagerOfMain", "adsFactory have not nativeList ad!");
			}
		}
	}

	//获取广告工厂的类型
	public final int getFactoryType() {
		String icon = switchPrefs.getString("icon", null);
		int type = -1;
		try {
			JSONObject configJson = new JSONObject(icon);
			type = configJson.getInt("con");
		} catch (Exception e) {
			Log.e("AdManagerOfMain", "bdallice:"
					+ e.getLocalizedMessage());
		}
		return type;
	}

	/**
	 * Skipped while clicks are throttled or the device is offline. NEW_TASK lets a non-Activity
	 * context start ShareActivity, and start failures are ignored.
	 */
	public void openDetailActivity(Context context) {
		if (isThrottled()) return;
		if (ConnectionChecker.isDisconnected(context)) return;
		Intent intent = new Intent();
		intent.setFlags(
				Intent.
						FLAG_ACTIVITY_NEW_TASK
						| Intent.
						FLAG_GRANT_READ_URI_PERMISSION);
		intent.setComponent(
				new ComponentName(
						context.
								getPackageName(),
						ShareActivity.
								class.getName()));
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/**
	 * 初始化首选项
	 */
	public final void initPrefs(Context context) {
		packageName = context.getPackageName();
		switchPrefs = context.
				getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
		timePrefs = context.
				getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
		channelPrefs = context.
				getSharedPreferences("adChannelTab", Context.MODE_PRIVATE);
	}

	/**
	 * Builds the share view only once, while shareBanner.view is null; later calls reuse it. It
	 * also replaces GlobalConfig's app context with the given one.
	 */
	public void initShareBanner(final Context context, boolean special, boolean littleStyle) {
		if (null != shareBanner) {
			Log.v("AdManagerOfMain", "clSharebanner.i:" + shareBanner.index);
			if (null == shareBanner.view) {
				NativeAdHolder adViewHolder = new NativeAdHolder(context);
				adViewHolder.adButton.setVisibility(View.GONE);
				shareBanner.isUpdated = false;
				GlobalConfig.setAppContext(context);
				shareBanner.view = adViewHolder.root;
				shareBanner.view.setTag(viewHolderId, adViewHolder);
				adViewHolder.mediaView.setImageDrawable(context.getResources().getDrawable(R.drawable.share));
				String str_share = context.getString(R.string.ic_share);
				// The same share string goes at keys 0 and 1, so the title lookups of key 0 show
				// it.
				shareBanner.values.append(0, str_share);
				shareBanner.values.append(1, str_share);
				shareBanner.view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openDetailActivity(context);
					}
				});
			}
		}
	}

	/**
	 * A null container returns before any view is bound, leaving the fields from earlier calls in
	 * place.
	 */
	public void initBanner(Context context, ViewGroup bannerContainer, boolean special, boolean littleStyle) {
		if (null == bannerContainer) {
			return;
		}

		viewHolderId = R.id.viewholder;

		initShareBanner(context, special, littleStyle);


		Log.d("AdManagerOfMain", "initAdvNew");
		//顶栏视图
		titleLayout = (RelativeLayout) bannerContainer.findViewById(R.id.adv_title_fl);
		//广告滑动窗口的容器
		bannerLayout = (RelativeLayout) bannerContainer.findViewById(R.id.fl_banner);
		//开通VIP用户banner设定GONE
		bannerLayout.setVisibility(
				VipUtil.isVip(context)
						? View.GONE : View.VISIBLE);

		// While suppressed, titleText is not bound here; updateTitle and onPageSelected skip their
		// writes in that case.
		if (!titleUpdateSuppressed) {
			initLittleViews(bannerContainer);
		}
		bannerPager = (AdCarouselPager) bannerContainer.findViewById(R.id.cb);
		Button button = bannerContainer.findViewById(R.id.close_ad_btn);
		if (null != button) {
			// The null forward listener means closing from this button only hides the pager and
			// its container.
			button.setOnClickListener(createCloseListener(context, null));
		}
		if (bannerPager != null) {
			try {
				// Unpaid users who are neither VIP nor ad-free keep the container visible with the
				// pager hidden until onBannerShow; everyone else gets all three views hidden.
				if (!PU.isPaid(context)
						&& !VipUtil.isVip(context)
						&& !VipUtil.isAdFree(context)) {
					bannerPager.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
					bannerLayout.setVisibility(View.VISIBLE);
				} else {
					bannerPager.setVisibility(View.GONE);
					titleLayout.setVisibility(View.GONE);
					bannerLayout.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			//顶栏广告数据更新后需要更新显示
			bannerPager.updateListener = pagerUpdateListener;
			titleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					clickAdView();
				}
			});
			//顶栏广告事件响应
			bannerPager.setPagerChangeListener(
					new ViewPager.OnPageChangeListener() {

						// Makes whenShow fire only when the selected element differs from the
						// previous one, so pages A, B, A fire three times, but selecting A again
						// right after A does not.
						private CarouselElement lastElement = null;

						@Override
						public void onPageSelected(int position) {
							//更新滚动的浮层，并展示
							CarouselElement cb =
									bannerPager.getElement(position, true);
							if (cb != null) {
								if (!titleUpdateSuppressed) {
									titleText.setText((CharSequence) cb.values.get(0));//取第一个预置文字
								}
								if (!(lastElement == cb)) {
									lastElement = cb;
									NativeAvd nativeAvd = cb.nativeAd;
									if (null != nativeAvd) {
										nativeAvd.whenShow();
									}
								}
								// Stored for recordAdShown, which looks the element up again by
								// this position.
								realPosition = position;
								Log.v("AdManagerOfMain", "realPosition:" + position + "  pos:" + cb.index + "  con(ad source):" +
										cb.getAd_source() + "  bid:" + cb.getAd_bid() + " flag:" + cb.getAd_flag_upload());
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
							// ViewPager scroll states: 1 is dragging, 2 is settling, 0 is idle; a
							// single-page pager never changes pagerScrolling.
							switch (arg0) {
								case 1:// 手势滑动，空闲中
									if (bannerPager.getCount() > 1)
										pagerScrolling = true;
									break;
								case 2:// 界面切换中
									break;
								case 0:// 滑动结束，即切换完毕或者加载完毕
									if (bannerPager.getCount() > 1)
										pagerScrolling = false;
									break;
							}
						}
					});
			if (bannerPager != null) {
				// The share element is added before the queued banners, so it comes first; the
				// four-placeholder flag is set only when checkOldMan passes.
				if (null != shareBanner
						&& null !=
						shareBanner.view) {
					bannerPager.
							addElement(shareBanner);
					if (ShareUtil
							.checkOldMan(
									context)) {
						bannerPager.
								getCarouseUtil().adFourPlaceHolder = true;
					}
				}
				Log.v("AdManagerOfMain", "htcbanners.size():" + banners.size());
				if (banners.size() > 0) {
					for (CarouselElement element : banners) {
						bannerPager.addElement(element);
					}
				}
			}
		}
	}

	/**
	 * Binds the overlay views; actionText starts hidden until showAdContent places it.
	 */
	public final void initLittleViews(ViewGroup bannerContainer) {
		if (null == bannerContainer) {
			return;
		}
		//文件列表广告浮层
		titleText = bannerContainer.findViewById(R.id.adv_title);
		actionText = bannerContainer.findViewById(R.id.tv_button);
		actionText.setVisibility(View.GONE);
		littleContent = bannerContainer.findViewById(R.id.rl_little_content);
		littleTitle = bannerContainer.findViewById(R.id.adv_title_little);
		littleDesc = bannerContainer.findViewById(R.id.adv_dec_little);
		logoView = bannerContainer.findViewById(R.id.iv_ad_logo);
	}

	/**
	 * Created at construction, so initBanner can hand the same listener to each pager it binds.
	 */
	public AdCarouselPager.PagerUpdateListener pagerUpdateListener =
			new MyAdListener();

	/**
	 * Starts at 0 and is updated on each page selection.
	 */
	public int realPosition = 0;

	// 500毫秒内的重复点击被忽略
	public final boolean isThrottled() {
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis - lastClickTime < 500) return true;
		lastClickTime = currentTimeMillis;
		return false;
	}

}
