/*
 * Shows a user's portfolio images in a full-screen pager, started with the image list, the owning
 * user and a start index as intent extras. onCreate builds the contact bar and an
 * ImageGalleryAdapter, then registers the activity as the pager's page listener. Each page
 * selection calls setTitleForCurrentImage, which refreshes the counter, title and description and
 * decides again whether the "view more" toggle is shown. A click on that toggle expands or
 * collapses the description, and the close button finishes the activity.
 */
package com.pellefen.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellefen.R;
import com.pellefen.network.model.user.Portfolio;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.adapters.ImageGalleryAdapter;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.ui.views.ExpandableTextView;
import com.pellefen.util.Constants;
import com.pellefen.util.UrlHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.gallery_pager)
    ViewPager galleryPager;
    @BindView(R.id.contact_picture)
    ImageView contactPicture;
    @BindView(R.id.picture_description)
    LinearLayout pictureDescription;
    @BindView(R.id.picture_description_text)
    ExpandableTextView pictureText;
    @BindView(R.id.picture_description_view_more)
    CustomFontTextView pictureMore;
    @BindView(R.id.picture_title)
    CustomFontTextView pictureTitle;
    @BindView(R.id.close_gallery)
    ImageView closeButton;
    @BindView(R.id.counter)
    CustomFontTextView counter;
    private List<Portfolio> images;
    private User user;
    private ImageGalleryAdapter adapter;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        ButterKnife.bind(this);

        images = (List<Portfolio>) getIntent().getSerializableExtra(Constants.PORTFOLIO);
        user = (User) getIntent().getSerializableExtra(Constants.USER);
        // The start index defaults to 0 when the extra is absent.
        position = getIntent().getIntExtra(Constants.POSITION, 0);

        // Without both extras there is nothing to show, so the activity closes before any bound
        // view is touched.
        if (images == null || user == null) {
            finish();
            return;
        }

        setUpContactBar();
        adapter = new ImageGalleryAdapter(images, user, getSupportFragmentManager());
        galleryPager.setAdapter(adapter);
        galleryPager.addOnPageChangeListener(this);
        galleryPager.setCurrentItem(position);
        pictureText.setMaxExpandedLines(15);
    }

    private void setUpContactBar() {
        // With no thumbnail URL the placeholder drawable is set directly. With one, Picasso shows
        // the same placeholder until the circular-cropped image has loaded.
        String thumbnail = UrlHelper.getThumbnail(user);
        if (!TextUtils.isEmpty(thumbnail)) {
            Picasso
                    .with(this)
                    .load(thumbnail)
                    .fit()
                    .transform(new CircularTransform())
                    .placeholder(R.drawable.vector_user_placeholder)
                    .into(contactPicture);
        } else {
            contactPicture.setImageDrawable(ContextCompat.getDrawable(this,
                    R.drawable.vector_user_placeholder));

        }
        // Fills the labels for index 0 before the adapter exists, so the image list must have at
        // least one entry.
        setTitleForCurrentImage(0);
    }

    private void setTitleForCurrentImage(int position) {
        Portfolio image = images.get(position);
        // The counter is one-based: index 2 in a 5-item list fills the format string with 3 and 5.
        counter.setText(String.format(getResources().getString(R.string.x_of_x), position + 1, images.size()));
        pictureTitle.setText(image.title);
        // reset state
        pictureMore.setText(R.string.view_more);
        // Registered before the new text is set so that it runs after the next layout pass, when
        // the description's line layout already reflects that text.
        pictureDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // "view more" is shown only when the last visible line is ellipsized
                boolean isEllipsised = pictureText.getLayout().getLineCount() > 0 && pictureText.getLayout().getEllipsisCount(pictureText.getLayout().getLineCount() - 1) > 0;
                pictureMore.setVisibility(isEllipsised ? View.VISIBLE : View.INVISIBLE);
                // The listener removes itself after one run. The removal method was renamed at
                // Jelly Bean, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pictureDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    pictureDescription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        pictureText.setText(image.desc);
    }

    @OnClick(R.id.picture_description_view_more)
    public void toggleDescription() {
        pictureText.toggle();
        pictureMore.setText(pictureText.isExpanded() ? R.string.view_more : R.string.view_less);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Called by the pager on each page change, keeping the counter, title and description in
        // step with the visible image.
        setTitleForCurrentImage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick(R.id.close_gallery)
    void closeGallery() {
        finish();
    }
}
