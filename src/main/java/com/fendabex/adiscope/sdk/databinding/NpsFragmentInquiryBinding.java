/*
 * Inflates the nps_fragment_inquiry layout, or binds a copy that is already inflated, and holds
 * typed references to its 25 views under a FrameLayout root. These include EditTexts, TextViews, a
 * radio group with three radio buttons, a spinner, a button and several containers. The inflate
 * overloads lead to bind, which resolves each id in a fixed order and passes the results by
 * position to the private constructor. Any absent id ends binding with a NullPointerException that
 * names it. Nothing here reads input, sets text or attaches listeners.
 */
package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendabex.adiscope.sdk.R;

/**
 * Each public field is final and non-null once construction succeeds, so callers read the views
 * directly instead of calling findViewById.
 */
public final class NpsFragmentInquiryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final EditText editCampaignName;

  @NonNull
  public final TextView editCampaignNameRequireMark;

  @NonNull
  public final EditText editContent;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final EditText editEventId;

  @NonNull
  public final EditText editOrderNumber;

  @NonNull
  public final EditText editParticipateDate;

  @NonNull
  public final TextView editParticipateDateRequireMark;

  @NonNull
  public final EditText editPhoneNumber;

  @NonNull
  public final EditText editUserName;

  @NonNull
  public final EditText editVersion;

  @NonNull
  public final LinearLayout layoutCheckPrivacy;

  @NonNull
  public final RelativeLayout layoutLoading;

  @NonNull
  public final TextView npsOfferwallInquiryEventIdMark;

  @NonNull
  public final TextView npsOfferwallInquiryOrderNumMark;

  @NonNull
  public final TextView npsOfferwallInquiryPhoneInfoMark;

  @NonNull
  public final RadioGroup radioGroupType;

  @NonNull
  public final RadioButton radioType1;

  @NonNull
  public final RadioButton radioType2;

  @NonNull
  public final RadioButton radioType3;

  @NonNull
  public final Spinner spinnerCampaignName;

  @NonNull
  public final TextView tvContentLength;

  /**
   * Typed as plain View, so a view of any class carrying this id satisfies the lookup, unlike the
   * fields above, whose declared class is enforced by a cast.
   */
  @NonNull
  public final View viewCheckPrivacy;

  @NonNull
  public final LinearLayout viewOrderLayout;

  /**
   * The parameter order must match the call in bind. Many parameters share the EditText or
   * TextView type, so swapping two of them still compiles but wires each field to the other's
   * view.
   */
  private NpsFragmentInquiryBinding(@NonNull FrameLayout rootView, @NonNull Button btnOk,
      @NonNull EditText editCampaignName, @NonNull TextView editCampaignNameRequireMark,
      @NonNull EditText editContent, @NonNull EditText editEmail, @NonNull EditText editEventId,
      @NonNull EditText editOrderNumber, @NonNull EditText editParticipateDate,
      @NonNull TextView editParticipateDateRequireMark, @NonNull EditText editPhoneNumber,
      @NonNull EditText editUserName, @NonNull EditText editVersion,
      @NonNull LinearLayout layoutCheckPrivacy, @NonNull RelativeLayout layoutLoading,
      @NonNull TextView npsOfferwallInquiryEventIdMark,
      @NonNull TextView npsOfferwallInquiryOrderNumMark,
      @NonNull TextView npsOfferwallInquiryPhoneInfoMark, @NonNull RadioGroup radioGroupType,
      @NonNull RadioButton radioType1, @NonNull RadioButton radioType2,
      @NonNull RadioButton radioType3, @NonNull Spinner spinnerCampaignName,
      @NonNull TextView tvContentLength, @NonNull View viewCheckPrivacy,
      @NonNull LinearLayout viewOrderLayout) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.editCampaignName = editCampaignName;
    this.editCampaignNameRequireMark = editCampaignNameRequireMark;
    this.editContent = editContent;
    this.editEmail = editEmail;
    this.editEventId = editEventId;
    this.editOrderNumber = editOrderNumber;
    this.editParticipateDate = editParticipateDate;
    this.editParticipateDateRequireMark = editParticipateDateRequireMark;
    this.editPhoneNumber = editPhoneNumber;
    this.editUserName = editUserName;
    this.editVersion = editVersion;
    this.layoutCheckPrivacy = layoutCheckPrivacy;
    this.layoutLoading = layoutLoading;
    this.npsOfferwallInquiryEventIdMark = npsOfferwallInquiryEventIdMark;
    this.npsOfferwallInquiryOrderNumMark = npsOfferwallInquiryOrderNumMark;
    this.npsOfferwallInquiryPhoneInfoMark = npsOfferwallInquiryPhoneInfoMark;
    this.radioGroupType = radioGroupType;
    this.radioType1 = radioType1;
    this.radioType2 = radioType2;
    this.radioType3 = radioType3;
    this.spinnerCampaignName = spinnerCampaignName;
    this.tvContentLength = tvContentLength;
    this.viewCheckPrivacy = viewCheckPrivacy;
    this.viewOrderLayout = viewOrderLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same view that was passed to bind, which is also the view inflate added to
    // parent when attachToParent was true.
    return rootView;
  }

  @NonNull
  public static NpsFragmentInquiryBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate(inflater, null, false); it produces a detached view tree whose root
    // has no parent to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentInquiryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params; whether the view
    // joins the parent is decided below by attachToParent.
    View root = inflater.inflate(R.layout.nps_fragment_inquiry, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; a null parent here throws
      // NullPointerException after inflation has already run.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentInquiryBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so the first missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.btn_ok;
      // findChildViewById is generic, so assigning its result to a Button inserts a cast: a view
      // with this id but an incompatible class throws ClassCastException instead of reaching the
      // missing-id error.
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.edit_campaign_name;
      EditText editCampaignName = ViewBindings.findChildViewById(rootView, id);
      if (editCampaignName == null) {
        break missingId;
      }

      // Ids are checked in this fixed sequence, so reordering these blocks changes which id an
      // error names when several are absent, but not whether binding succeeds.
      id = R.id.edit_campaign_name_require_mark;
      TextView editCampaignNameRequireMark = ViewBindings.findChildViewById(rootView, id);
      if (editCampaignNameRequireMark == null) {
        break missingId;
      }

      id = R.id.edit_content;
      EditText editContent = ViewBindings.findChildViewById(rootView, id);
      if (editContent == null) {
        break missingId;
      }

      id = R.id.edit_email;
      EditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.edit_event_id;
      EditText editEventId = ViewBindings.findChildViewById(rootView, id);
      if (editEventId == null) {
        break missingId;
      }

      id = R.id.edit_order_number;
      EditText editOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (editOrderNumber == null) {
        break missingId;
      }

      id = R.id.edit_participate_date;
      EditText editParticipateDate = ViewBindings.findChildViewById(rootView, id);
      if (editParticipateDate == null) {
        break missingId;
      }

      id = R.id.edit_participate_date_require_mark;
      TextView editParticipateDateRequireMark = ViewBindings.findChildViewById(rootView, id);
      if (editParticipateDateRequireMark == null) {
        break missingId;
      }

      id = R.id.edit_phone_number;
      EditText editPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (editPhoneNumber == null) {
        break missingId;
      }

      id = R.id.edit_user_name;
      EditText editUserName = ViewBindings.findChildViewById(rootView, id);
      if (editUserName == null) {
        break missingId;
      }

      id = R.id.edit_version;
      EditText editVersion = ViewBindings.findChildViewById(rootView, id);
      if (editVersion == null) {
        break missingId;
      }

      id = R.id.layout_check_privacy;
      LinearLayout layoutCheckPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (layoutCheckPrivacy == null) {
        break missingId;
      }

      id = R.id.layout_loading;
      // layoutLoading is declared as a RelativeLayout while the other containers are
      // LinearLayouts. If the layout uses a different class for this id, the cast fails, so the
      // local and field types must change with it.
      RelativeLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_inquiry_event_id_mark;
      TextView npsOfferwallInquiryEventIdMark = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallInquiryEventIdMark == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_inquiry_order_num_mark;
      TextView npsOfferwallInquiryOrderNumMark = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallInquiryOrderNumMark == null) {
        break missingId;
      }

      id = R.id.nps_offerwall_inquiry_phone_info_mark;
      TextView npsOfferwallInquiryPhoneInfoMark = ViewBindings.findChildViewById(rootView, id);
      if (npsOfferwallInquiryPhoneInfoMark == null) {
        break missingId;
      }

      id = R.id.radio_group_type;
      // The group and its three buttons are looked up separately, starting from rootView. The
      // search descends through nested views, so the buttons are found whether or not they sit
      // inside the group.
      RadioGroup radioGroupType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupType == null) {
        break missingId;
      }

      id = R.id.radio_type1;
      RadioButton radioType1 = ViewBindings.findChildViewById(rootView, id);
      if (radioType1 == null) {
        break missingId;
      }

      id = R.id.radio_type2;
      RadioButton radioType2 = ViewBindings.findChildViewById(rootView, id);
      if (radioType2 == null) {
        break missingId;
      }

      id = R.id.radio_type3;
      RadioButton radioType3 = ViewBindings.findChildViewById(rootView, id);
      if (radioType3 == null) {
        break missingId;
      }

      id = R.id.spinner_campaign_name;
      Spinner spinnerCampaignName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCampaignName == null) {
        break missingId;
      }

      id = R.id.tv_content_length;
      TextView tvContentLength = ViewBindings.findChildViewById(rootView, id);
      if (tvContentLength == null) {
        break missingId;
      }

      id = R.id.view_check_privacy;
      // Only presence is checked for this id; no class cast applies because the local is typed
      // View.
      View viewCheckPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (viewCheckPrivacy == null) {
        break missingId;
      }

      id = R.id.view_order_layout;
      LinearLayout viewOrderLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewOrderLayout == null) {
        break missingId;
      }

      // Reached only after all 25 lookups succeed. The FrameLayout cast comes last, so a wrong
      // root class shows up as ClassCastException only for a layout in which every id was found.
      return new NpsFragmentInquiryBinding((FrameLayout) rootView, btnOk, editCampaignName,
          editCampaignNameRequireMark, editContent, editEmail, editEventId, editOrderNumber,
          editParticipateDate, editParticipateDateRequireMark, editPhoneNumber, editUserName,
          editVersion, layoutCheckPrivacy, layoutLoading, npsOfferwallInquiryEventIdMark,
          npsOfferwallInquiryOrderNumMark, npsOfferwallInquiryPhoneInfoMark, radioGroupType,
          radioType1, radioType2, radioType3, spinnerCampaignName, tvContentLength, viewCheckPrivacy,
          viewOrderLayout);
    }
    // For example, if edit_email is absent, the block breaks with id equal to R.id.edit_email, and
    // getResourceName supplies its full package:id/edit_email name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
