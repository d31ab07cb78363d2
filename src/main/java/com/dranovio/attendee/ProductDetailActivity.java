/*
 * Shows one product's detail screen: a swipeable image slideshow, a title bar with an add/remove
 * button, cards for the description, model number and manufacturer with up to four banner slots
 * each, and a list of product categories. onCreate reads the product UID from the intent, looks up
 * the product and its images, loads banner filter data into bannerFields, then builds every view
 * from that state. Scroll callbacks from the ParallaxScrollView drive the image area: pulling down
 * past the top grows it, scrolling down shrinks it back, and the header is swapped for a sticky
 * copy once scrolled past. The add/remove button opens a popup for signed-in users or a login
 * prompt for guests, and dismissing the popup re-runs refreshAction to update the button icon.
 */
package com.dranovio.attendee;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranovio.attendee.models.FilterFont;
import com.dranovio.attendee.models.FilterGroup;
import com.dranovio.attendee.models.FilterItem;
import com.dranovio.attendee.models.FilterMaster;
import com.dranovio.attendee.models.Image;
import com.dranovio.attendee.models.ManagedObjectContext;
import com.dranovio.attendee.models.Product;
import com.dranovio.attendee.models.ProductCategory;
import com.dranovio.attendee.models.Show_FilterGroup;
import com.dranovio.attendee.ui.AttendeeAlertDialog;
import com.dranovio.attendee.ui.CategoryClass;
import com.dranovio.attendee.ui.FontAwesomeTextView;
import com.dranovio.attendee.ui.ParallaxScrollView;
import com.dranovio.attendee.ui.PopupManager;
import com.dranovio.attendee.ui.SlideShowScrollView;
import com.dranovio.attendee.util.AnalyticUtil;
import com.dranovio.attendee.util.AppTracker;
import com.dranovio.attendee.util.UIUtil;
import com.koushikdutta.ion.Ion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own scroll view for scroll and over-scroll events, handles clicks on both
 * add/remove buttons, and receives popup dismissals from PopupManager.
 */
@SuppressLint({"ResourceAsColor", "ClickableViewAccessibility", "InflateParams"})
public class ProductDetailActivity extends CSAMenuActivity implements
		ParallaxScrollView.ScrollViewListener, ParallaxScrollView.OnOverScrolledListener, View.OnClickListener,
		PopupManager.PopupListener {

	// Height the slideshow returns to on collapse. The value read in onCreate is 0 when no layout
	// pass has run yet, so both scroll callbacks read it again while it is still 0.
	int existingHeight;
	// True while the slideshow is grown by an over-scroll; only then do image touches pan the
	// picture, and collapse runs only when it is set.
	boolean expanded = false;
	// Cleared when only the placeholder image is shown or the screen is in landscape; while false,
	// neither expand nor collapse is triggered.
	boolean zoomEnable = true;
	SlideShowScrollView productImgSlideScroll;
	ParallaxScrollView productDetailScrollview;
	TextView productTitle;
	TextView stickyProductTitle;
	LinearLayout stickyLayout;
	LinearLayout headerLayout;
	FontAwesomeTextView myProductBtn;
	FontAwesomeTextView myProductStickyBtn;
	Product selectedProduct;
	List<ProductCategory> productCategories;
	LinearLayout productDetailContainer;
	String Uid;
	ImageButton imgLeftArrow, imgRightArrow;
	DisplayMetrics mdisplaymetrics;
	GestureDetector imagePangesture;
	// Bundle key that carries the slideshow position across activity recreation; written in
	// onSaveInstanceState and read at the end of onCreate.
	final String IMAGE_POSITION = "ImagePos";
	List<Image> productImages;
	// Banner filter definitions and their selected values, filled by getBannerItemsForProducts
	// before the info cards read them.
	private FilterItem bannerFields;
	// A fling changes image only when it is faster than this many pixels per second and covers
	// more than SWIPE_MIN_DISTANCE pixels horizontally.
	int SWIPE_THRESHOLD_VELOCITY = 1000;
	int SWIPE_MIN_DISTANCE = 300;

	@Override
	public int getChildLayout() {
		return R.layout.product_detail;
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		productImgSlideScroll = (SlideShowScrollView) findViewById(R.id.Product_img_scrollView);
		productDetailScrollview = (ParallaxScrollView) findViewById(R.id.product_detail_scrollview);
		productTitle = (TextView) findViewById(R.id.product_title);
		stickyProductTitle = (TextView) findViewById(R.id.sticky_product_title);
		stickyLayout = (LinearLayout) findViewById(R.id.sticky_layout);
		headerLayout = (LinearLayout) findViewById(R.id.header_layout);
		myProductBtn = (FontAwesomeTextView) findViewById(R.id.myproduct_btn);
		myProductStickyBtn = (FontAwesomeTextView) findViewById(R.id.myproduct_sticky_btn);
		myProductBtn.setOnClickListener(this);
		myProductStickyBtn.setOnClickListener(this);
		productDetailScrollview.setScrollViewListener(this);

		// Every lookup below keys off this UID; it is also sent with the analytics screen view and
		// the add-product popup.
		Uid = getIntent().getStringExtra(AttendeeAppConstants.PRODUCT_UID);
		selectedProduct = ManagedObjectContext.getInstance().findProductByUID(
				Uid);
		productImages = ManagedObjectContext.getInstance()
				.findImagesForProduct(selectedProduct);
		// Has to come after both buttons are found above, since it sets their icons from the
		// product's isMine state.
		refreshAction();

		productDetailContainer = (LinearLayout) findViewById(R.id.product_detail_container);
		productDetailScrollview.setOnOverScrolledListener(this);
		imgRightArrow = (ImageButton) findViewById(R.id.img_right_arrow);
		imgLeftArrow = (ImageButton) findViewById(R.id.img_left_arrow);
		// Display width sets each image's width, so every slideshow page is exactly one screen
		// wide.
		mdisplaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mdisplaymetrics);
		bannerFields = new FilterItem();
		// Must run before the card loop below, which reads NPS_MINE and NPS_PCT entries from
		// bannerFields.
		getBannerItemsForProducts();
		imagePangesture = new GestureDetector(imagePanListener);
		// Real images are used only when the first one has a URL; otherwise a single stretched
		// placeholder is shown and zooming is turned off.
		if (productImages != null && productImages.size() > 0
				&& productImages.get(0) != null
				&& !TextUtils.isEmpty(productImages.get(0).url)) {
			for (int i = 0; i < productImages.size(); i++) {
				ImageView imageView = new ImageView(getApplicationContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						mdisplaymetrics.widthPixels,
						LinearLayout.LayoutParams.MATCH_PARENT);

				imageView.setLayoutParams(params);

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setBackgroundColor(getResources().getColor(
						R.color.gray));

				// Ion fetches the URL in the background and sets the bitmap when it arrives, so
				// the view starts out showing only its gray background.
				Ion.with(ProductDetailActivity.this).load(productImages.get(i).url).intoImageView(imageView);
				// While the image is expanded, dragging pans it and flinging switches images
				imageView.setOnTouchListener(new View.OnTouchListener() {
					// Last touch position for panning; these starting values are replaced on the
					// first ACTION_DOWN.
					int mx = 400 - mdisplaymetrics.widthPixels, my = 300 - mdisplaymetrics.heightPixels / 2;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (v instanceof ImageView && expanded) {
							// Passing every event to the detector lets imagePanListener.onFling
							// switch images while the picture is expanded.
							imagePangesture.onTouchEvent(event);
							float x, y;
							switch (event.getAction()) {
							case MotionEvent.ACTION_MOVE:
								x = event.getX();
								y = event.getY();
								// Scrolls by the distance from the last point to the new one, so
								// the picture follows the finger: last x 100, new x 120 gives
								// scrollBy(-20, …). Parents are told not to intercept so neither
								// scroll view takes the drag.
								v.scrollBy((int) (mx - x), (int) (my - y));
								mx = (int) x;
								my = (int) y;
								productDetailScrollview.requestDisallowInterceptTouchEvent(true);
								productImgSlideScroll.requestDisallowInterceptTouchEvent(true);
								break;
							case MotionEvent.ACTION_DOWN:
								mx = (int) event.getX();
								my = (int) event.getY();
								break;
							case MotionEvent.ACTION_UP:
								x = event.getX();
								y = event.getY();
								v.scrollBy((int) (mx - x), (int) (my - y));
								productDetailScrollview.requestDisallowInterceptTouchEvent(true);
								productImgSlideScroll.requestDisallowInterceptTouchEvent(true);
							}
						}
						// Returning true consumes every touch on an image, whether or not it is
						// expanded.
						return true;
					}

				});
				// Pages are added in the order of productImages, so position i in the slideshow is
				// image i.
				productImgSlideScroll.addChildView(imageView);
			}

		} else {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.placeholder_large));
			productImgSlideScroll.addChildView(imageView);
			// The placeholder cannot be zoomed, so over-scroll expansion and collapse are turned
			// off.
			zoomEnable = false;
		}
		// Arrows are only wired up when there is more than one image to move between; otherwise
		// both are hidden.
		if (productImages != null && productImages.size() > 1) {
			if (productImages.size() > 1) {
				imgLeftArrow.setOnClickListener(leftArrow);
				imgRightArrow.setOnClickListener(rightArrow);
			}
		} else {
			imgRightArrow.setVisibility(View.GONE);
			imgLeftArrow.setVisibility(View.GONE);
		}
		// Runs once all pages have been added, whichever branch above added them.
		productImgSlideScroll.makeViewsToScroll();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		existingHeight = productImgSlideScroll.getHeight();

		productTitle.setText(selectedProduct.name);

		// Builds three cards in a fixed order: 0 is the description, 1 is the model number when it
		// is not empty, and 2 is the manufacturer. The banner block at the end of the loop runs on
		// each pass against the card inflated in that pass.
		for (int i = 0; i < 3; i++) {
			ViewGroup view = (ViewGroup) inflater.inflate(R.layout.product_detail_info, null, false);
			TextView productHeader = (TextView) view.findViewById(R.id.product_header);
			TextView productContent = (TextView) view.findViewById(R.id.product_info);
			CategoryClass cardCategoryLayout = (CategoryClass) view.findViewById(R.id.productCategoryLayout);
			if (i == 0) {
				productHeader.setVisibility(View.GONE);
				// Description HTML is turned into text with every link type made clickable.
				productContent.setText(UIUtil.linkifyHtml(selectedProduct.desc, Linkify.ALL));
				productDetailContainer.addView(view);
			} else if (i == 1 && selectedProduct.getModelNumber().length() > 0) {
				productHeader.setText(getString(R.string.product_detail_model_number));
				productContent.setText(selectedProduct.getModelNumber());
				productDetailContainer.addView(view);
			} else if (i == 2) {
				productHeader.setText(getString(R.string.product_detail_manufacturer));
				if (selectedProduct.getProductExhibitor() != null) {
					// Drops one leading asterisk from the exhibitor name, so "*Name" shows as
					// "Name".
					productContent.setText(selectedProduct.getProductExhibitor().name.startsWith("*")?selectedProduct.getProductExhibitor().name.substring(1, selectedProduct.getProductExhibitor().name.length()):selectedProduct.getProductExhibitor().name);

				} else {
					productContent.setText(R.string.no_exhibitor_text);
				}
				// Attached even without an exhibitor; the listener then returns without doing
				// anything.
				productContent.setOnClickListener(new ExhibitorClickListener());
				productDetailContainer.addView(view);
			}
			int bannerIndex = 1;
			// Keys are banner names, so two filters with the same name share one slot and the
			// later font wins.
			Map<String, FilterFont> banners = new LinkedHashMap<>();
			// The "mine" banner appears only when the product is in the user's list and that
			// banner type was loaded.
			if(selectedProduct.isMine() && bannerFields.containsFilterType("NPS_MINE")) {
				FilterItem.FilterItemData myProductBanner = bannerFields.getFilterType("NPS_MINE");
				banners.put(myProductBanner.getSelectedFilterName(), myProductBanner.getBannerFont());
			}
			if(bannerFields.containsFilterType("NPS_PCT")) {
				List<FilterItem.FilterItemData> filterItems = bannerFields.getFilterTypes("NPS_PCT");
				for(FilterItem.FilterItemData filterItem: filterItems) {
					// A category banner applies when its selected values include this product's
					// UID.
					if(filterItem.mSelectedValueIds.contains(selectedProduct.getUid())) {
						banners.put(filterItem.getSelectedFilterName(), filterItem.getBannerFont());
					}
				}
			}
			// Pad with empty placeholder banners so there are always four
			if(banners.size() < 4) {
				// Size is saved before the loop because each put grows the map: with one real
				// banner, keys "0", "1" and "2" are added to reach four.
				int size = banners.size();
				for(int k = 0; k < 4-size; k++) {
					banners.put(k+"", null);
				}
			}
			// Slots are filled in the map's iteration order. LinkedHashMap keeps insertion
			// order, and keys past the fourth fall to default.
			for(String key: banners.keySet()) {
				switch (bannerIndex) {
				case 1:
					cardCategoryLayout.setCategoryOne(key,banners.get(key) == null?"#0B365E":banners.get(key).getColorCode(), 
							banners.get(key) == null?null:
							banners.get(key).fontAwesomeCode );
					break;
				case 2:
					cardCategoryLayout.setCategoryTwo(key, banners.get(key) == null?"#0B365E":banners.get(key).getColorCode(), 
							banners.get(key) == null?null:
								banners.get(key).fontAwesomeCode );
					break;
				case 3:
					cardCategoryLayout.setCategoryThree(key, banners.get(key) == null?"#0B365E":banners.get(key).getColorCode(), 
							banners.get(key) == null?null:
								banners.get(key).fontAwesomeCode );
					break;
				case 4:
					cardCategoryLayout.setCategoryFour(key, banners.get(key) == null?"#0B365E":banners.get(key).getColorCode(), 
							banners.get(key) == null?null:
								banners.get(key).fontAwesomeCode );
					break;
				default:
					break;
				}
				bannerIndex++;	
			}
		}

		productCategories = ManagedObjectContext.getInstance()
				.findExhibitorsCategoryForProduct(selectedProduct);
		// The category section is only added when the exhibitor has at least one category; each
		// row opens the product list for that category.
		if (productCategories != null && productCategories.size() > 0) {
			ViewGroup productCategoriesGroup = (ViewGroup) inflater.inflate(
					R.layout.product_detail_product_categories, null, false);
			TextView productHeader = (TextView) productCategoriesGroup
					.findViewById(R.id.product_header);
			productHeader
					.setText(getString(R.string.product_detail_product_categories));

			LinearLayout additonalLayout = (LinearLayout) productCategoriesGroup
					.findViewById(R.id.product_additional_layout);
			for (int i = 0; i < productCategories.size(); i++) {
				View productContentView = inflater.inflate(
						R.layout.product_detail_category_list_item, null, false);
				TextView productContent = (TextView) productContentView
						.findViewById(R.id.product_category);
				productContent.setText(productCategories.get(i).getName());
				productContent.setTextColor(getResources().getColor(R.color.toolbarBackgroundColor));
				// The listener keeps the row index and reads productCategories when tapped, so
				// that list must stay unchanged while the screen is open.
				productContentView.setOnClickListener(new ProductCategoryClickListener(
						i));
				additonalLayout.addView(productContentView);
			}
			productDetailContainer.addView(productCategoriesGroup);
		}
		AnalyticUtil.sendScreenView(getEasyTracker(),getString(R.string.products_info_screen),Uid);
		int orientation = getResources().getConfiguration().orientation;

		// Landscape disables zoom, even when real images were loaded above.
		if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
			zoomEnable = false;
		}
        // After recreation, the saved page is restored in a posted task that runs on the main
        // thread once onCreate has returned.
        if(savedInstanceState != null) {
            final int position = savedInstanceState.getInt(IMAGE_POSITION, 0);
            Handler mainHandler = new Handler(getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    productImgSlideScroll.moveToPosition(position);
                }
            });
        }
	}

	// Only onFling acts: a leftward fling moves to the next image and a rightward one to the
	// previous. For example, a start x of 800 and end x of 400 is 400 px left, over the 300 px
	// minimum, so with enough speed it shows the next image.
	GestureDetector.OnGestureListener imagePanListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				productImgSlideScroll.moveToNextView();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				productImgSlideScroll.moveToPrevView();
			}
			return false;
		}
	};
	// Arrow buttons step the slideshow one page at a time; they are only attached when there are
	// two or more images.
	View.OnClickListener rightArrow = new View.OnClickListener() {
		public void onClick(View v) {
			productImgSlideScroll.moveToNextView();
		}
	};
	View.OnClickListener leftArrow = new View.OnClickListener() {
		public void onClick(View v) {
			productImgSlideScroll.moveToPrevView();
		}
	};

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current page under IMAGE_POSITION; the view is null-checked before it is read.
        super.onSaveInstanceState(outState);
        if(productImgSlideScroll != null) {
            outState.putInt(IMAGE_POSITION, productImgSlideScroll.getCurrentPosition());
        }
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button closes this screen and returns to whatever is beneath it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Opens the exhibitor's detail screen, passing its UID under "uid"; it does nothing when the
	// product has no exhibitor.
	public class ExhibitorClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (selectedProduct.getProductExhibitor() == null) {
				return;
			}
			Intent intent = new Intent(getApplicationContext(),
					ExhibitorInfoActivity.class);
			intent.putExtra("uid", selectedProduct.getProductExhibitor().getUID());
			startActivityForResult(intent, 1);
		}
	}

	// Opens the product list for one category, passing its name as the title and its id under
	// PRODUCT_CATEGORY_UID.
	public class ProductCategoryClickListener implements View.OnClickListener {

		private int position;

		ProductCategoryClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			Intent productDetail = new Intent(getApplicationContext(),
					ProductListActivity.class);
			productDetail.putExtra("product_title",
					productCategories.get(position).name);
			Bundle bundle = new Bundle();
			bundle.putLong(AttendeeAppConstants.PRODUCT_CATEGORY_UID,
					productCategories.get(position).id);
			productDetail.putExtras(bundle);
			startActivity(productDetail);
		}
	}

	@Override
	public void dataUpdateDidFinish(String notificationKey) {

	}

	// Scrolling down more than a fifth of the image height collapses the slideshow; with a 500 px
	// image that is any y over 100. The sticky bar sits at the header's top until y passes it,
	// then follows y so it stays pinned; past that point the normal header is hidden and the
	// sticky copy shown.
	@SuppressLint("NewApi")
	@Override
	public void onScrollChanged(ParallaxScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (y > ((productImgSlideScroll.getHeight() / 5)) && zoomEnable) {
			if (existingHeight == 0) {
				existingHeight = productImgSlideScroll.getHeight();
			}
			collapse(productImgSlideScroll);
			expanded = false;

		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			stickyLayout.setTranslationY(Math.max(headerLayout.getTop(), y));
			if (y >= headerLayout.getTop()) {

				headerLayout.setVisibility(View.GONE);
				stickyLayout.setVisibility(View.VISIBLE);
				stickyProductTitle.setText(productTitle.getText());
				stickyProductTitle.setBackgroundColor(getResources().getColor(R.color.toolbarBackgroundColor));
			} else {
				stickyLayout.setVisibility(View.GONE);
				headerLayout.setVisibility(View.VISIBLE);
				stickyProductTitle.setBackgroundColor(getResources().getColor(R.color.transparent_product));
			}
		}
	}

	// A pull of more than 15 px past the top, clamped by the scroll view, grows the slideshow and
	// marks it expanded so image touches start panning.
	@Override
	public void onOverScrolled(ScrollView scrollView, int deltaX, int deltaY,
			boolean clampedX, boolean clampedY) {

		if (deltaY < -15 && clampedY && zoomEnable) {

			if (existingHeight == 0) {
				existingHeight = productImgSlideScroll.getHeight();
			}
			productImgSlideScroll.expandChilViews();
			expand(productImgSlideScroll);
			expanded = true;
		}

	}

	// Returns an unstarted animator that sets the given view's layout height to each int value
	// from start to end; callers set duration, interpolator and start it.
	@SuppressLint("NewApi")
	private ValueAnimator slideAnimator(int start, int end, View viewToExpand) {

		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {

				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = viewToExpand
						.getLayoutParams();
				layoutParams.height = value;
				viewToExpand.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	// Grows the view to 80% of the screen height over 800 ms, only if it is shorter than that.
	// With a 1920 px screen the target is 1536 px, so a 600 px view animates up by 936 px.
	@SuppressLint("NewApi")
	private void expand(View viewToExpand) {

		int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = (displaymetrics.heightPixels * 80) / 100;

		if (viewToExpand.getHeight() < height) {
			int space = height - viewToExpand.getHeight();
			viewToExpand.measure(widthSpec, viewToExpand.getHeight() + space);
			ValueAnimator mAnimator = slideAnimator(viewToExpand.getHeight(),
					viewToExpand.getHeight() + space, viewToExpand);
			mAnimator.setInterpolator(new DecelerateInterpolator(1));
			mAnimator.setDuration(800);
			mAnimator.start();
		}
	}

	// Shrinks the slideshow from its current height back to existingHeight over 500 ms, only when
	// it is expanded and not below that height. expanded is cleared when the animation starts, and
	// the child views are collapsed once it ends.
	@SuppressLint("NewApi")
	private void collapse(final View summary) {
		int finalHeight = productImgSlideScroll.getHeight();
		if (existingHeight - 1 < finalHeight && expanded) {

			ValueAnimator animation = slideAnimator(finalHeight,
					existingHeight, productImgSlideScroll);
			animation.setDuration(500);
			animation.setInterpolator(new DecelerateInterpolator());

			animation.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					expanded = false;

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					productImgSlideScroll.collapseChilViews();

				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animation.start();
		}

	}

	// Both the header and sticky buttons lead to the same action: guests get a login prompt,
	// signed-in users get the add-product popup for this UID.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myproduct_btn:
		case R.id.myproduct_sticky_btn:
			if (AttendeeApp.isUserAuthenticated()) {
				Bundle bundle = new Bundle();
				bundle.putString("PRODUCT_UID", Uid);
				showDialogForPopupType(bundle, PopupManager.PopupType.PRODUCT_ADD, this, 0);
			} else {
				new AttendeeAlertDialog(this, 0, null,
						R.string.guest_login_title,
						R.string.guest_login_message, "",
						0, R.string.login,
						R.string.cancel_button_text, loginClickListener, null);
			}
			return;

		default:
			return;
		}
	}

	// Records the login event, then opens the login screen with CLEAR_TOP and NEW_TASK so it
	// replaces the activities above it.
	private DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			AppTracker.TrackEventLoginButtonProducts();
			Intent parentActivityIntent = new Intent(ProductDetailActivity.this,
				LoginActivity.class);
			parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(parentActivityIntent);
		}
	};

	// Shows the popup through PopupManager's shared instance, bound to this activity's fragment
	// manager.
	public void showDialogForPopupType(Bundle bundle, PopupManager.PopupType popupType,
			PopupManager.PopupListener listener, int recyclerViewItemId){
		PopupManager.getInstance(getSupportFragmentManager()).showDialogForType(popupType, bundle,
				listener, recyclerViewItemId);
	}

	// The popup may have changed the product's "mine" state, so the buttons are refreshed whatever
	// the response was.
	@Override
	public void onPopupDismiss(boolean positiveResponse, int recyclerViewItemId) {
		refreshAction();
	}

	// Both buttons always show the same state: a remove icon in the accent color when the product
	// is the user's, otherwise an add icon in the icon color.
	private void refreshAction(){
		if(selectedProduct.isMine()){
			myProductBtn.setSymbol(getResources().getString(R.string.fa_remove));
			myProductBtn.setTextColor(getResources().getColor(R.color.accent_color));
			myProductStickyBtn.setSymbol(getResources().getString(R.string.fa_remove));
			myProductStickyBtn.setTextColor(getResources().getColor(R.color.accent_color));

		}else{
			myProductBtn.setSymbol(getResources().getString(R.string.fa_add));
			myProductBtn.setTextColor(getResources().getColor(R.color.icon_color));
			myProductStickyBtn.setSymbol(getResources().getString(R.string.fa_add));
			myProductStickyBtn.setTextColor(getResources().getColor(R.color.icon_color));

		}
	}

	// Loads banner-type filters and fills bannerFields with each one's name, font and, for the
	// four user-specific types, its selected values.
	public void getBannerItemsForProducts() {		
		// Built into "a.isBanner=1 AND a.type LIKE '%NPS_%'", which keeps banner filters whose
		// type contains NPS_.
		String Predicate= "a.isBanner=1 AND a.type";
		String notClause = "a.type";
		Predicate = Predicate + " LIKE '%NPS_%'";
		// Guests don't get the user-specific banner types
		if(AttendeeApp.isUserAuthenticated()) {
			// Signed-in users get "a.type NOT IN ()", an empty exclusion list.
			notClause= notClause + " NOT IN (";
		} else {
			notClause= notClause + " NOT IN ('NPS_MINE','NPS_PCT','NPS_EXH','NPS_ADD'";
		}
		notClause = notClause + ")";
		// Rows come back ordered by the sequence column, and that order is the order in which
		// banners are added.
		Cursor cursor = ManagedObjectContext.getInstance().queryFilterRelatedEntities(Show_FilterGroup.class,FilterMaster.class,
				FilterGroup.class,notClause, FilterActivity.FILTER_COLUMNS, Predicate, "sequence", true);
		
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToPosition(i)) {
					String filterType = cursor.getString(cursor.getColumnIndex("type"));
					int drilldown = cursor.getInt(cursor.getColumnIndex("isDrillDown"));
					int banner =  cursor.getInt(cursor.getColumnIndex("isBanner"));
					String filterUid = cursor.getString(cursor.getColumnIndex("uid"));
					String filterName = cursor.getString(cursor.getColumnIndex("name"));
					String filterFontUid =  cursor.getString(cursor.getColumnIndex("fontUid"));
					// Each row's font is looked up by its UID, so banners can be drawn with their
					// own color and icon.
					FilterFont filterFont = ManagedObjectContext.getInstance().findFilterFontByUID(filterFontUid);
					// Only banner filters that are not drill-downs are kept, even though the query
					// already asks for banner rows.
					if(drilldown == 0 && banner == 1) {
						bannerFields.addFilter(filterUid, filterType, filterName);
						bannerFields.addBannerFilterFont(filterUid, filterName, filterFont);
						if(filterType.equals("NPS_PCT") || filterType.equals("NPS_MINE") 
								|| filterType.equals("NPS_EXH") || filterType.equals("NPS_ADD")) {
							// Selected values are loaded only for the four user-specific types;
							// NPS_PCT matching in onCreate checks the product UID against them.
							bannerFields.addFilterSelectedValues(filterUid, filterType, filterName, ManagedObjectContext.getInstance().findSessionIdForFilterCriteriaByUID(filterUid));
						}
					}
				}					
			}
		// The cursor is closed once every row has been read.
		cursor.close();
	}
}
