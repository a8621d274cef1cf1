/*
 * Connects ImageGalleryActivity's view fields and click handlers to its inflated layout, and later
 * undoes that connection. bind finds each view by id in the source and casts it into the matching
 * target field. For the "view more" and close views it also attaches a debounced click listener
 * that calls the target's toggleDescription or closeGallery, and it keeps those two views in the
 * returned unbinder. The unbinder's unbind nulls every field, detaches both listeners, and is
 * accepted once per bind.
 */
package com.pellefen.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.pellefen.R;

public class ImageGalleryActivity$$ViewBinder<T extends ImageGalleryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored in it as soon
    // as its listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from the
    // source, so every view looked up here must exist in the layout.
    view = finder.findRequiredView(source, R.id.gallery_pager, "field 'galleryPager'");
    target.galleryPager = finder.castView(view, R.id.gallery_pager, "field 'galleryPager'");
    view = finder.findRequiredView(source, R.id.contact_picture, "field 'contactPicture'");
    target.contactPicture = finder.castView(view, R.id.contact_picture, "field 'contactPicture'");
    view = finder.findRequiredView(source, R.id.picture_description, "field 'pictureDescription'");
    target.pictureDescription = finder.castView(view, R.id.picture_description, "field 'pictureDescription'");
    view = finder.findRequiredView(source, R.id.picture_description_text, "field 'pictureText'");
    target.pictureText = finder.castView(view, R.id.picture_description_text, "field 'pictureText'");
    view = finder.findRequiredView(source, R.id.picture_description_view_more, "field 'pictureMore' and method 'toggleDescription'");
    target.pictureMore = finder.castView(view, R.id.picture_description_view_more, "field 'pictureMore'");
    // Kept so that unbind can still clear this view's click listener after the target field has
    // been set to null.
    unbinder.pictureMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleDescription();
      }
    });
    view = finder.findRequiredView(source, R.id.picture_title, "field 'pictureTitle'");
    target.pictureTitle = finder.castView(view, R.id.picture_title, "field 'pictureTitle'");
    view = finder.findRequiredView(source, R.id.close_gallery, "field 'closeButton' and method 'closeGallery'");
    target.closeButton = finder.castView(view, R.id.close_gallery, "field 'closeButton'");
    unbinder.closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeGallery();
      }
    });
    view = finder.findRequiredView(source, R.id.counter, "field 'counter'");
    target.counter = finder.castView(view, R.id.counter, "field 'counter'");
    return unbinder;
  }

  /**
   * Overridable hook: a subclass can return its own InnerUnbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ImageGalleryActivity> implements Unbinder {
    private T target;

    View pictureMoreView;

    View closeButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, so each bind pairs with exactly one
      // unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.galleryPager = null;
      target.contactPicture = null;
      target.pictureDescription = null;
      target.pictureText = null;
      pictureMoreView.setOnClickListener(null);
      target.pictureMore = null;
      target.pictureTitle = null;
      closeButtonView.setOnClickListener(null);
      target.closeButton = null;
      target.counter = null;
    }
  }
}
