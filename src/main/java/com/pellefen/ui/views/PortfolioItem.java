/*
 * Builds the tile for one portfolio entry. It inflates the layout, binds views and sets a grey
 * background, then picks a display mode from the entry's type. Websites and documents show a
 * centred icon and title. Videos turn the tile black and load a thumbnail, built from a YouTube
 * URL template or fetched through the Vimeo API and cached in vimeoThumb. Other entries load an
 * image preview through Picasso. A failed Vimeo lookup hides the whole tile.
 */
package com.pellefen.ui.views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.VimeoVideo;
import com.pellefen.network.model.user.Portfolio;
import com.pellefen.util.Hosts;
import com.pellefen.util.StringUtils;
import com.pellefen.util.UrlHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tile for one portfolio entry: websites and documents show a centred icon and title, videos a
 * black tile with their Vimeo or YouTube thumbnail, everything else an image preview.
 */
public class PortfolioItem extends FrameLayout {
	/**
	 * The %s is filled with the video id taken from vidurl.
	 */
	private static final String YOUTUBE_THUMB = "http://img.youtube.com/vi/%s/hqdefault.jpg";
	public Portfolio portfolio;
	/**
	 * Passed with portfolio.pic to UrlHelper to build the image preview URL.
	 */
	private String user;
	/**
	 * Thumbnail URL from the Vimeo response; once set, setVideoThumbnail loads it directly without
	 * another API call.
	 */
	private String vimeoThumb;

	@BindView(R.id.iwt_image) ImageView image;
	@BindView(R.id.iwt_title) CustomFontTextView title;
	@BindView(R.id.video_icon) ImageView videoIcon;
	@BindView(R.id.center_icon) ImageView centerIcon;
	@BindView(R.id.center_title) CustomFontTextView centerTitle;
	@BindView(R.id.center_group) LinearLayout centerGroup;


	/**
	 * Only this constructor sets portfolio; the XML constructors call initialize with it still
	 * null, and show an empty tile.
	 */
	public PortfolioItem(Portfolio portfolio, String user, Context context) {
		super(context);
		this.portfolio = portfolio;
		this.user = user;
		initialize(context);
	}

	public PortfolioItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PortfolioItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Layout params and a grey background are applied before the portfolio check, so an empty tile
	 * still fills the parent's width.
	 */
	private void initialize(Context context) {
		inflate(context, R.layout.view_image_with_title, this);
		ButterKnife.bind(this);
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grey_light, null));

		if (portfolio == null)
			return;
		if(portfolio.isWebsite() || portfolio.isDocument()) {
			title.setVisibility(View.GONE);
			centerGroup.setVisibility(View.VISIBLE);
			if(portfolio.isDocument())
				centerIcon.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.vector_document, null));
			else
				centerIcon.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.vector_world, null));
			centerTitle.setText(portfolio.title);
		} else {

			title.setText(portfolio.title);

			if (portfolio.isVideo()) {
				videoIcon.setVisibility(View.VISIBLE);
				// Videos replace the grey background with black behind the thumbnail.
				this.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
				setVideoThumbnail();
			} else {
				Picasso.with(getContext()).load(UrlHelper.getImagePreview(user, portfolio.pic)).fit().into(image);
			}
		}
	}

	public String getUser() {
		return user;
	}

	private void setVideoThumbnail() {
		if (portfolio.isVimeo()) {
			if (vimeoThumb == null)
				getVimeoThumbnail();
			else
				setVimeoThumbnail(vimeoThumb);

		} else {
			setYoutubeThumbnail();
		}
	}

	private void setYoutubeThumbnail() {
		String vid = StringUtils.getSubstringFromLast(portfolio.vidurl, '=');
		// The fallback to '/' is taken when the '=' lookup returns the whole URL unchanged.
		if (vid.equalsIgnoreCase(portfolio.vidurl))
			// no '=' in the url: fall back to the last path segment
			vid = StringUtils.getSubstringFromLast(portfolio.vidurl, '/');
		// If no id can be taken from the URL, no request is made and the image stays empty.
		if (!TextUtils.isEmpty(vid))
			Picasso.with(getContext()).load(Hosts.at(String.format(YOUTUBE_THUMB, vid))).fit().into(image);
	}

	private void setVimeoThumbnail(String url) {
		// An empty URL loads nothing. The Picasso callback only logs the outcome.
		if (!TextUtils.isEmpty(url))
			Picasso.with(getContext()).load(url).fit().into(image, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
					Log.d("LOG", "SUCCESS" + " loading Vimeo thumbnail");
				}

				@Override
				public void onError() {
					Log.d("LOG", "ERROR" + " loading Vimeo thumbnail");
				}
			});
	}

	/**
	 * With split true, the id is the last '/' segment. With split false, that segment and one
	 * separator are cut off the URL and the segment before it is used instead.
	 */
	private void getVimeoThumbnail(final boolean split) {
		final String videoId = StringUtils.getSubstringFromLast(portfolio.vidurl, '/');
		String temp;
		if(split) temp = videoId;
		else temp = StringUtils.getSubstringFromLast(portfolio.vidurl.substring(0, portfolio.vidurl.length() - (videoId.length() + 1)), '/');

		// Retrofit's enqueue runs the request asynchronously and posts both callbacks back, so the
		// view updates happen there.
		BlinkApplication.getVimeoApi().videoInfo(temp).enqueue(new Callback<List<VimeoVideo>>() {
			@Override
			public void onResponse(Call<List<VimeoVideo>> call, Response<List<VimeoVideo>> response) {
				if (response.isSuccessful()) {
					// Only the first video in the response is used, and its medium thumbnail is
					// cached before loading.
					VimeoVideo data = response.body().get(0);
					vimeoThumb = data.thumbnail_medium;
					setVimeoThumbnail(vimeoThumb);
				} else {
					// A 404 on the first attempt retries once with the preceding path segment, but
					// only when splitting vidurl on '/' gives more than four pieces. The retry
					// passes split as false, so it cannot retry again.
					if(response.code() == 404 && split){
						if(portfolio.vidurl.split("/").length>4){
							getVimeoThumbnail(false);
						}
					}
					// Runs on every unsuccessful response, including one that has just started a
					// retry.
					setVisibility(View.GONE);
					Log.d("LOG", "ERROR" + " loading Vimeo video");
				}
			}

			@Override
			public void onFailure(Call<List<VimeoVideo>> call, Throwable t) {
				// Network or parsing failures hide the tile as well.
				setVisibility(View.GONE);
				Log.d("LOG", t.getMessage() + "");
			}
		});

	}

	private void getVimeoThumbnail(){
		// The first lookup always uses the URL's last segment.
		getVimeoThumbnail(true);
	}

	public void setListener(OnClickListener listener) {
		// Shorthand that sets the click listener on the whole tile.
		this.setOnClickListener(listener);
	}
}
