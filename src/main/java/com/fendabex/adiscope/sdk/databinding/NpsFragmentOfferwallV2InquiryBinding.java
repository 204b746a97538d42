package com.fendabex.adiscope.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fendabex.adiscope.sdk.R;

/** Typed handles to the views of R.layout.nps_fragment_offerwall_v2_inquiry (the V2 inquiry form). */
public final class NpsFragmentOfferwallV2InquiryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout npsV2InquiryCl;

  @NonNull
  public final ImageView npsDocumentInquiryIvNoticeIcon;

  @NonNull
  public final CheckBox checkboxAdInquiry;

  @NonNull
  public final CheckBox checkboxEtcInquiry;

  @NonNull
  public final CheckBox checkboxConsentPersonalInfo;

  @NonNull
  public final TextView tvConsentPersonalInfo;

  @NonNull
  public final TextView tvConsentPersonalInfoDesc;

  @NonNull
  public final TextView tvInquiryBtn;

  @NonNull
  public final NpsItemInputDropdownBinding inputDropdownSectionJoinMission;

  @NonNull
  public final NpsItemInputSingleLineBinding inputSingleLineSectionJoinDate;

  @NonNull
  public final NpsItemInputSingleLineBinding inputSingleLineSectionUserName;

  @NonNull
  public final NpsItemInputSingleLineBinding inputSingleLineSectionPhoneNumber;

  @NonNull
  public final NpsItemInputSingleLineBinding inputSingleLineSectionOrderNum;

  @NonNull
  public final NpsItemInputSingleLineBinding inputSingleLineSectionJoinId;

  @NonNull
  public final NpsItemInputSingleLineBinding inputSingleLineSectionEmail;

  @NonNull
  public final NpsItemInputMultiLineBinding inputMultiLineSectionInquiryContent;

  @NonNull
  public final NpsItemBtnSingleLineBinding btnSingleLineSectionScreenshot;

  private NpsFragmentOfferwallV2InquiryBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout npsV2InquiryCl, @NonNull ImageView npsDocumentInquiryIvNoticeIcon, @NonNull CheckBox checkboxAdInquiry, @NonNull CheckBox checkboxEtcInquiry, @NonNull CheckBox checkboxConsentPersonalInfo, @NonNull TextView tvConsentPersonalInfo, @NonNull TextView tvConsentPersonalInfoDesc, @NonNull TextView tvInquiryBtn, @NonNull NpsItemInputDropdownBinding inputDropdownSectionJoinMission, @NonNull NpsItemInputSingleLineBinding inputSingleLineSectionJoinDate, @NonNull NpsItemInputSingleLineBinding inputSingleLineSectionUserName, @NonNull NpsItemInputSingleLineBinding inputSingleLineSectionPhoneNumber, @NonNull NpsItemInputSingleLineBinding inputSingleLineSectionOrderNum, @NonNull NpsItemInputSingleLineBinding inputSingleLineSectionJoinId, @NonNull NpsItemInputSingleLineBinding inputSingleLineSectionEmail, @NonNull NpsItemInputMultiLineBinding inputMultiLineSectionInquiryContent, @NonNull NpsItemBtnSingleLineBinding btnSingleLineSectionScreenshot) {
    this.rootView = rootView;
    this.npsV2InquiryCl = npsV2InquiryCl;
    this.npsDocumentInquiryIvNoticeIcon = npsDocumentInquiryIvNoticeIcon;
    this.checkboxAdInquiry = checkboxAdInquiry;
    this.checkboxEtcInquiry = checkboxEtcInquiry;
    this.checkboxConsentPersonalInfo = checkboxConsentPersonalInfo;
    this.tvConsentPersonalInfo = tvConsentPersonalInfo;
    this.tvConsentPersonalInfoDesc = tvConsentPersonalInfoDesc;
    this.tvInquiryBtn = tvInquiryBtn;
    this.inputDropdownSectionJoinMission = inputDropdownSectionJoinMission;
    this.inputSingleLineSectionJoinDate = inputSingleLineSectionJoinDate;
    this.inputSingleLineSectionUserName = inputSingleLineSectionUserName;
    this.inputSingleLineSectionPhoneNumber = inputSingleLineSectionPhoneNumber;
    this.inputSingleLineSectionOrderNum = inputSingleLineSectionOrderNum;
    this.inputSingleLineSectionJoinId = inputSingleLineSectionJoinId;
    this.inputSingleLineSectionEmail = inputSingleLineSectionEmail;
    this.inputMultiLineSectionInquiryContent = inputMultiLineSectionInquiryContent;
    this.btnSingleLineSectionScreenshot = btnSingleLineSectionScreenshot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NpsFragmentOfferwallV2InquiryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NpsFragmentOfferwallV2InquiryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nps_fragment_offerwall_v2_inquiry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NpsFragmentOfferwallV2InquiryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nps_v2_inquiry_cl;
      ConstraintLayout npsV2InquiryCl = ViewBindings.findChildViewById(rootView, id);
      if (npsV2InquiryCl == null) {
        break missingId;
      }

      id = R.id.nps_document_inquiry_iv_notice_icon;
      ImageView npsDocumentInquiryIvNoticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (npsDocumentInquiryIvNoticeIcon == null) {
        break missingId;
      }

      id = R.id.checkbox_ad_inquiry;
      CheckBox checkboxAdInquiry = ViewBindings.findChildViewById(rootView, id);
      if (checkboxAdInquiry == null) {
        break missingId;
      }

      id = R.id.checkbox_etc_inquiry;
      CheckBox checkboxEtcInquiry = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEtcInquiry == null) {
        break missingId;
      }

      id = R.id.checkbox_consent_personal_info;
      CheckBox checkboxConsentPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (checkboxConsentPersonalInfo == null) {
        break missingId;
      }

      id = R.id.tv_consent_personal_info;
      TextView tvConsentPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvConsentPersonalInfo == null) {
        break missingId;
      }

      id = R.id.tv_consent_personal_info_desc;
      TextView tvConsentPersonalInfoDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvConsentPersonalInfoDesc == null) {
        break missingId;
      }

      id = R.id.tv_inquiry_btn;
      TextView tvInquiryBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvInquiryBtn == null) {
        break missingId;
      }

      id = R.id.input_dropdown_section_join_mission;
      View inputDropdownSectionJoinMissionView = ViewBindings.findChildViewById(rootView, id);
      if (inputDropdownSectionJoinMissionView == null) {
        break missingId;
      }
      NpsItemInputDropdownBinding inputDropdownSectionJoinMission = NpsItemInputDropdownBinding.bind(inputDropdownSectionJoinMissionView);

      id = R.id.input_single_line_section_join_date;
      View inputSingleLineSectionJoinDateView = ViewBindings.findChildViewById(rootView, id);
      if (inputSingleLineSectionJoinDateView == null) {
        break missingId;
      }
      NpsItemInputSingleLineBinding inputSingleLineSectionJoinDate = NpsItemInputSingleLineBinding.bind(inputSingleLineSectionJoinDateView);

      id = R.id.input_single_line_section_user_name;
      View inputSingleLineSectionUserNameView = ViewBindings.findChildViewById(rootView, id);
      if (inputSingleLineSectionUserNameView == null) {
        break missingId;
      }
      NpsItemInputSingleLineBinding inputSingleLineSectionUserName = NpsItemInputSingleLineBinding.bind(inputSingleLineSectionUserNameView);

      id = R.id.input_single_line_section_phone_number;
      View inputSingleLineSectionPhoneNumberView = ViewBindings.findChildViewById(rootView, id);
      if (inputSingleLineSectionPhoneNumberView == null) {
        break missingId;
      }
      NpsItemInputSingleLineBinding inputSingleLineSectionPhoneNumber = NpsItemInputSingleLineBinding.bind(inputSingleLineSectionPhoneNumberView);

      id = R.id.input_single_line_section_order_num;
      View inputSingleLineSectionOrderNumView = ViewBindings.findChildViewById(rootView, id);
      if (inputSingleLineSectionOrderNumView == null) {
        break missingId;
      }
      NpsItemInputSingleLineBinding inputSingleLineSectionOrderNum = NpsItemInputSingleLineBinding.bind(inputSingleLineSectionOrderNumView);

      id = R.id.input_single_line_section_join_id;
      View inputSingleLineSectionJoinIdView = ViewBindings.findChildViewById(rootView, id);
      if (inputSingleLineSectionJoinIdView == null) {
        break missingId;
      }
      NpsItemInputSingleLineBinding inputSingleLineSectionJoinId = NpsItemInputSingleLineBinding.bind(inputSingleLineSectionJoinIdView);

      id = R.id.input_single_line_section_email;
      View inputSingleLineSectionEmailView = ViewBindings.findChildViewById(rootView, id);
      if (inputSingleLineSectionEmailView == null) {
        break missingId;
      }
      NpsItemInputSingleLineBinding inputSingleLineSectionEmail = NpsItemInputSingleLineBinding.bind(inputSingleLineSectionEmailView);

      id = R.id.input_multi_line_section_inquiry_content;
      View inputMultiLineSectionInquiryContentView = ViewBindings.findChildViewById(rootView, id);
      if (inputMultiLineSectionInquiryContentView == null) {
        break missingId;
      }
      NpsItemInputMultiLineBinding inputMultiLineSectionInquiryContent = NpsItemInputMultiLineBinding.bind(inputMultiLineSectionInquiryContentView);

      id = R.id.btn_single_line_section_screenshot;
      View btnSingleLineSectionScreenshotView = ViewBindings.findChildViewById(rootView, id);
      if (btnSingleLineSectionScreenshotView == null) {
        break missingId;
      }
      NpsItemBtnSingleLineBinding btnSingleLineSectionScreenshot = NpsItemBtnSingleLineBinding.bind(btnSingleLineSectionScreenshotView);

      return new NpsFragmentOfferwallV2InquiryBinding((FrameLayout) rootView, npsV2InquiryCl, npsDocumentInquiryIvNoticeIcon, checkboxAdInquiry, checkboxEtcInquiry, checkboxConsentPersonalInfo, tvConsentPersonalInfo, tvConsentPersonalInfoDesc, tvInquiryBtn, inputDropdownSectionJoinMission, inputSingleLineSectionJoinDate, inputSingleLineSectionUserName, inputSingleLineSectionPhoneNumber, inputSingleLineSectionOrderNum, inputSingleLineSectionJoinId, inputSingleLineSectionEmail, inputMultiLineSectionInquiryContent, btnSingleLineSectionScreenshot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
