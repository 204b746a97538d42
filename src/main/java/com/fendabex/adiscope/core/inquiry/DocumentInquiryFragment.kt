/*
 * Drives a support inquiry form with two modes: an ad inquiry tied to one completed item from the
 * view model's parallel lists (doneItems, titles, joinDates), or a general inquiry with no item.
 * The fragment acts as its own click, touch, focus and editor listener and tells views apart by
 * identity; each edit, blur or consent toggle re-runs validateForm, which enables the submit
 * button. A screenshot is chosen with the system content picker and uploaded by the view model,
 * and the resulting file is kept in selectedFile until it is cleared or the form is reset.
 * Submission goes through viewModel.inquire, and three observed state streams turn outcomes into
 * dialogs, form resets or stored files. selectedIndex and selectedFile are the only state this
 * class keeps outside the views, and setupViews must run before observeViewModel because outcome
 * handlers reset views that setupViews configures.
 */
package com.fendabex.adiscope.core.inquiry

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener

import com.fendabex.adiscope.core.cache.OfferwallUtils
import com.fendabex.adiscope.core.device.Logger2
import com.fendabex.adiscope.core.dialog.NumberPickerSheet
import com.fendabex.adiscope.core.exception.AdiscopeException
import com.fendabex.adiscope.core.factory.BaseFragment
import com.fendabex.adiscope.core.factory.ViewModelFactory
import com.fendabex.adiscope.core.model2.DialogErrorType
import com.fendabex.adiscope.core.model2.DialogType
import com.fendabex.adiscope.core.model2.ErrorCode2
import com.fendabex.adiscope.core.result.Outcome
import com.fendabex.adiscope.core.util.applyStyle
import com.fendabex.adiscope.core.ui.DialogFactory
import com.fendabex.adiscope.core.ui.InquiryInputFilter
import com.fendabex.adiscope.core.viewmodel.DocumentInquiryViewModel
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsFragmentOfferwallV2InquiryBinding
import com.fendabex.adiscope.util.Utils
import com.fendabex.adiscope.util.nrest.RequestFile

/**
 * One instance serves as the listener for every wired view, so each callback branches on which
 * view fired it rather than using per-view lambdas.
 */
class DocumentInquiryFragment :
    BaseFragment<DocumentInquiryViewModel>(),
    View.OnClickListener,
    TextView.OnEditorActionListener,
    View.OnFocusChangeListener,
    View.OnTouchListener {

    // onCreateView()에서 binding 초기화.
    private lateinit var binding: NpsFragmentOfferwallV2InquiryBinding
    /**
     * activityViewModels returns the instance owned by the host activity, so its lists and states
     * outlive this fragment's view and are shared with other fragments of that activity.
     */
    override val viewModel: DocumentInquiryViewModel by activityViewModels { ViewModelFactory(requireContext()) }
    /**
     * Set only by a successful upload outcome and cleared by clearScreenshotSection; submitInquiry
     * sends the file overload of inquire whenever this is non-null.
     */
    private var selectedFile: RequestFile? = null
    /**
     * All delayed error dialogs are posted here so onDestroyView can drop every pending one with a
     * single null-token call.
     */
    private val errorHandler = Handler(Looper.getMainLooper())
    /**
     * Index into doneItems, titles and joinDates, which are read at the same position; -1 means
     * nothing chosen yet, and updateSectionVisibility raises it to 0 when ad mode is shown.
     */
    private var selectedIndex: Int = -1

    /**
     * Registered as a property initializer because the result API requires registration before the
     * fragment is created; both the screenshot button and a tap on the empty screenshot field
     * launch it with an image MIME filter.
     */
    private val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                Logger2.log("jdoe", "photoPicker selectedImage => $uri")
                // A null uri (picker dismissed) never reaches here; the upload result comes back
                // through uploadState, not as a return value.
                uploadImage(uri)
            }
        }

    /**
     * Uses the fragment view's window token, so it works for whichever field currently holds the
     * keyboard; called for background taps and the IME done action.
     */
    private fun hideKeyboard() {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Configures all eight input sections, the screenshot row, the consent text and the submit
     * button; the single tint from DialogFactory.dialogStyle is reused for the notice icon,
     * checkboxes, consent highlight and button.
     */
    private fun setupViews() {
        val tintColor = DialogFactory.dialogStyle

        // The drawable is wrapped before tinting so DrawableCompat can apply the tint on every API
        // level.
        val noticeIcon = DrawableCompat.wrap(binding.npsDocumentInquiryIvNoticeIcon.drawable)
        DrawableCompat.setTint(noticeIcon, tintColor)
        binding.checkboxAdInquiry.buttonTintList = ColorStateList.valueOf(tintColor)

        // nps_v2_inquiry_cl
        binding.npsV2InquiryCl.setOnClickListener(this)

        // input_dropdown_section_join_mission
        binding.inputDropdownSectionJoinMission.etDropdownText.setOnClickListener(this)
        // The mission field is never typed into: its text comes from titles via the picker sheet
        // or updateSectionVisibility, and both the field and its caret open that sheet.
        binding.inputDropdownSectionJoinMission.tvInputLabel.text = resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_join_mission)
        binding.inputDropdownSectionJoinMission.etDropdownText.setHint(R.string.nps_offerwall_v2_document_inquiry_hint_join_mission)
        binding.inputDropdownSectionJoinMission.etDropdownText.isSingleLine = true
        binding.inputDropdownSectionJoinMission.etDropdownText.ellipsize = TextUtils.TruncateAt.END
        binding.inputDropdownSectionJoinMission.etDropdownText.inputType = InputType.TYPE_CLASS_TEXT
        binding.inputDropdownSectionJoinMission.ivDropdownBtn.visibility = View.VISIBLE
        binding.inputDropdownSectionJoinMission.ivDropdownBtn.setOnClickListener(this)
        binding.inputDropdownSectionJoinMission.tvHelperText.visibility = View.GONE

        // input_single_line_section_join_date
        binding.inputSingleLineSectionJoinDate.tvInputLabel.text = resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_join_date)
        binding.inputSingleLineSectionJoinDate.etInputText.setHint(resources.getString(R.string.nps_offerwall_v2_document_inquiry_hint_join_date))
        // Assigning filters replaces any filters declared in the layout, so these fields keep only
        // InquiryInputFilter, and MaxLengthWatcher enforces length separately.
        binding.inputSingleLineSectionJoinDate.etInputText.filters = arrayOf(InquiryInputFilter())
        binding.inputSingleLineSectionJoinDate.tvHelperText.visibility = View.GONE
        // Touch is used so that a tap on the trailing clear icon can be detected by onTouch; the
        // icon itself is only shown while the field has focus.
        binding.inputSingleLineSectionJoinDate.etInputText.setOnTouchListener(this)
        binding.inputSingleLineSectionJoinDate.etInputText.onFocusChangeListener = this
        // Besides capping the length at 100, the watcher calls validateForm on every change, so
        // the submit button tracks typing and not only blur.
        binding.inputSingleLineSectionJoinDate.etInputText.addTextChangedListener(MaxLengthWatcher(binding.inputSingleLineSectionJoinDate.etInputText, 100))
        binding.inputSingleLineSectionJoinDate.etInputText.setOnEditorActionListener(this)

        // input_multi_line_section_inquiry_content
        binding.inputMultiLineSectionInquiryContent.tvInputLabel.text = resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_inquiry_content)
        binding.inputMultiLineSectionInquiryContent.etInputText.setHint(resources.getString(R.string.nps_offerwall_v2_document_inquiry_hint_inquiry_content))
        binding.inputMultiLineSectionInquiryContent.etInputText.filters = arrayOf(InquiryInputFilter())
        binding.inputMultiLineSectionInquiryContent.tvHelperText.visibility = View.GONE
        // IME done lets onEditorAction hide the keyboard and clear focus, which in turn triggers
        // onFocusChange and a validation pass.
        binding.inputMultiLineSectionInquiryContent.etInputText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Content allows 300 characters; unlike the single-line fields it clears through
        // ivInputBtn rather than a compound drawable, so it is excluded from showClearIcon.
        binding.inputMultiLineSectionInquiryContent.etInputText.addTextChangedListener(MaxLengthWatcher(binding.inputMultiLineSectionInquiryContent.etInputText, 300))
        binding.inputMultiLineSectionInquiryContent.etInputText.onFocusChangeListener = this
        binding.inputMultiLineSectionInquiryContent.etInputText.setOnEditorActionListener(this)
        binding.inputMultiLineSectionInquiryContent.ivInputBtn.setOnClickListener(this)

        // input_single_line_section_user_name
        binding.inputSingleLineSectionUserName.tvInputLabel.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_name)
        binding.inputSingleLineSectionUserName.etInputText.setHint(resources.getString(R.string.nps_offerwall_v2_document_inquiry_hint_name))
        binding.inputSingleLineSectionUserName.etInputText.filters = arrayOf(InquiryInputFilter())
        binding.inputSingleLineSectionUserName.tvHelperText.visibility = View.GONE
        binding.inputSingleLineSectionUserName.etInputText.setOnTouchListener(this)
        binding.inputSingleLineSectionUserName.etInputText.addTextChangedListener(MaxLengthWatcher(binding.inputSingleLineSectionUserName.etInputText, 50))
        binding.inputSingleLineSectionUserName.etInputText.onFocusChangeListener = this
        binding.inputSingleLineSectionUserName.etInputText.setOnEditorActionListener(this)

        // input_single_line_section_phone_number
        binding.inputSingleLineSectionPhoneNumber.tvInputLabel.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_phone_number)
        // Phone, order number and join ID hide the required marker and are not checked by
        // validateForm, so leaving them blank never blocks submission.
        binding.inputSingleLineSectionPhoneNumber.ivInputAsterisk.visibility = View.GONE
        binding.inputSingleLineSectionPhoneNumber.etInputText.setHint(
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_hint_phone_number),
        )
        binding.inputSingleLineSectionPhoneNumber.etInputText.inputType = InputType.TYPE_CLASS_NUMBER
        binding.inputSingleLineSectionPhoneNumber.tvHelperText.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_helper_phone_number)
        // An empty array removes every filter, so phone input is constrained only by the number
        // input type and its 50-character watcher.
        binding.inputSingleLineSectionPhoneNumber.etInputText.filters = arrayOf<InputFilter>()
        binding.inputSingleLineSectionPhoneNumber.etInputText.setOnTouchListener(this)
        binding.inputSingleLineSectionPhoneNumber.etInputText.addTextChangedListener(MaxLengthWatcher(binding.inputSingleLineSectionPhoneNumber.etInputText, 50))
        binding.inputSingleLineSectionPhoneNumber.etInputText.onFocusChangeListener = this
        binding.inputSingleLineSectionPhoneNumber.etInputText.setOnEditorActionListener(this)

        // input_single_line_section_order_num
        binding.inputSingleLineSectionOrderNum.tvInputLabel.text = resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_order_num)
        binding.inputSingleLineSectionOrderNum.ivInputAsterisk.visibility = View.GONE
        binding.inputSingleLineSectionOrderNum.etInputText.setHint(resources.getString(R.string.nps_offerwall_v2_document_inquiry_hint_order_num))
        binding.inputSingleLineSectionOrderNum.etInputText.filters = arrayOf(InquiryInputFilter())
        binding.inputSingleLineSectionOrderNum.tvHelperText.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_helper_order_num)
        binding.inputSingleLineSectionOrderNum.etInputText.setOnTouchListener(this)
        binding.inputSingleLineSectionOrderNum.etInputText.addTextChangedListener(MaxLengthWatcher(binding.inputSingleLineSectionOrderNum.etInputText, 50))
        binding.inputSingleLineSectionOrderNum.etInputText.onFocusChangeListener = this
        binding.inputSingleLineSectionOrderNum.etInputText.setOnEditorActionListener(this)

        // input_single_line_section_join_id
        binding.inputSingleLineSectionJoinId.tvInputLabel.text = resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_join_id)
        binding.inputSingleLineSectionJoinId.ivInputAsterisk.visibility = View.GONE
        binding.inputSingleLineSectionJoinId.etInputText.setHint(resources.getString(R.string.nps_offerwall_v2_document_inquiry_hint_join_id))
        binding.inputSingleLineSectionJoinId.etInputText.filters = arrayOf(InquiryInputFilter())
        binding.inputSingleLineSectionJoinId.tvHelperText.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_helper_join_id)
        binding.inputSingleLineSectionJoinId.etInputText.setOnTouchListener(this)
        binding.inputSingleLineSectionJoinId.etInputText.addTextChangedListener(MaxLengthWatcher(binding.inputSingleLineSectionJoinId.etInputText, 100))
        binding.inputSingleLineSectionJoinId.etInputText.onFocusChangeListener = this
        binding.inputSingleLineSectionJoinId.etInputText.setOnEditorActionListener(this)

        // input_single_line_section_email
        binding.inputSingleLineSectionEmail.tvInputLabel.text = resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_email)
        binding.inputSingleLineSectionEmail.etInputText.setHint(resources.getString(R.string.nps_offerwall_v2_document_inquiry_hint_email))
        // The email variation only affects the soft keyboard; correctness is checked by
        // isValidEmail on blur and in validateForm.
        binding.inputSingleLineSectionEmail.etInputText.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        binding.inputSingleLineSectionEmail.etInputText.filters = arrayOf(InquiryInputFilter())
        binding.inputSingleLineSectionEmail.tvHelperText.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_helper_email)
        binding.inputSingleLineSectionEmail.etInputText.setOnTouchListener(this)
        binding.inputSingleLineSectionEmail.etInputText.addTextChangedListener(MaxLengthWatcher(binding.inputSingleLineSectionEmail.etInputText, 100))
        binding.inputSingleLineSectionEmail.etInputText.onFocusChangeListener = this
        binding.inputSingleLineSectionEmail.etInputText.setOnEditorActionListener(this)

        // btn_single_line_section_screenshot
        binding.btnSingleLineSectionScreenshot.tvInputLabel.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_label_screenshot)
        binding.btnSingleLineSectionScreenshot.ivInputAsterisk.visibility = View.GONE
        binding.btnSingleLineSectionScreenshot.tvHelperText.text =
            resources.getString(R.string.nps_offerwall_v2_document_inquiry_helper_screenshot)
        binding.btnSingleLineSectionScreenshot.tvBtnText.text = resources.getString(R.string.nps_offerwall_v2_document_inquiry_btn_screenshot)
        binding.btnSingleLineSectionScreenshot.tvInputText.setOnClickListener(this)
        // Touch drives this row: a tap on its end icon asks to remove the image, and a tap while
        // it is empty opens the picker (see onTouch).
        binding.btnSingleLineSectionScreenshot.tvInputText.setOnTouchListener(this)
        // The separate button is the visible picker entry point while no screenshot is attached;
        // showImageName hides it once a file is set.
        binding.btnSingleLineSectionScreenshot.tvBtnText.setOnClickListener(this)

        // 개인정보 수집 동의
        binding.tvConsentPersonalInfoDesc.text = buildConsentText(binding.tvConsentPersonalInfoDesc.text.toString(), tintColor)
        binding.tvConsentPersonalInfo.setOnClickListener(this)
        binding.checkboxAdInquiry.setOnClickListener(this)
        binding.checkboxEtcInquiry.setOnClickListener(this)
        binding.checkboxConsentPersonalInfo.setOnClickListener(this)

        // With no completed items there is nothing to pick, so the form starts in general mode and
        // the mission dropdown is disabled.
        if (viewModel.doneItems.isEmpty()) {
            binding.checkboxEtcInquiry.isChecked = true
            binding.checkboxAdInquiry.isChecked = false
            // disabled view
            binding.inputDropdownSectionJoinMission.etDropdownText.isEnabled = false
        }
        // Applies the checkbox states to tints, dropdown enablement and join-date editability; in
        // ad mode it also fills mission and date from index 0.
        updateSectionVisibility()

        binding.tvInquiryBtn.applyStyle(
            tintColor,
            resources.getColor(R.color.nps_interaction_disable),
            16f,
            resources.getColor(R.color.nps_common100),
            resources.getColor(R.color.nps_label_disable),
        )
        // Starts disabled; only validateForm turns it on once the required fields and consent are
        // satisfied.
        binding.tvInquiryBtn.isEnabled = false
        binding.tvInquiryBtn.setOnClickListener(this)
    }

    /**
     * Must run after setupViews, since every outcome branch touches bound views or calls
     * resetForm.
     */
    private fun observeViewModel() {
        with(viewModel) {
            formValid.observe(viewLifecycleOwner) { }
            // The value already held when observation starts is captured so its first delivery to
            // the new observer is skipped by identity; only outcomes produced afterwards show
            // dialogs, which stops a dialog from reappearing when the view is recreated.
            val staleInquiryOutcome = inquiryState.value
            inquiryState.observe(viewLifecycleOwner) { outcome ->
                if (outcome === staleInquiryOutcome) return@observe
                when (outcome) {
                    is Outcome.Success -> {
                        // Here the success payload is a Boolean: true shows the confirmation and
                        // clears the form, while false is treated as an unknown error and keeps
                        // what the user typed.
                        if (outcome.data) {
                            DialogFactory.showDialogOfType(requireActivity(), DialogType.INQUIRY)
                                .show(requireActivity().supportFragmentManager, "")
                            resetForm()
                        } else {
                            DialogFactory.showDialogOfType(requireActivity(), DialogType.ERROR, DialogErrorType.UNKNOWN_ERROR)
                                .show(requireActivity().supportFragmentManager, "")
                        }
                    }
                    is Outcome.Error -> {
                        DialogFactory.showDialogOfType(requireActivity(), DialogType.ERROR, DialogErrorType.SERVER_ERROR)
                            .show(requireActivity().supportFragmentManager, "")
                    }
                    // Empty carries no result and deliberately produces no UI.
                    Outcome.Empty -> {}
                }
            }
            val staleSubmitOutcome = submitState.value
            submitState.observe(viewLifecycleOwner) { outcome ->
                if (outcome === staleSubmitOutcome) return@observe
                when (outcome) {
                    is Outcome.Success -> {
                        val data = outcome.data
                        if (data != null) {
                            // A payload code of 1 counts as accepted; any other code shows the
                            // title and message supplied with the payload and drops only the
                            // screenshot, so the user can attach another file and retry without
                            // retyping.
                            if (data.code == 1) {
                                DialogFactory.showDialogOfType(requireActivity(), DialogType.INQUIRY)
                                    .show(requireActivity().supportFragmentManager, "")
                                resetForm()
                            } else {
                                DialogFactory.showSimpleDialog(data.title, data.message, R.drawable.nps_ic_error)
                                    .show(requireActivity().supportFragmentManager, "")
                                clearScreenshotSection()
                            }
                        } else {
                            // A success without a payload is reported as a file registration
                            // error, and the screenshot is cleared as well.
                            DialogFactory.showDialogOfType(requireActivity(), DialogType.ERROR, DialogErrorType.FILE_REGISTRATION_ERROR)
                                .show(requireActivity().supportFragmentManager, "")
                            clearScreenshotSection()
                        }
                    }
                    is Outcome.Error -> {
                        DialogFactory.showDialogOfType(requireActivity(), DialogType.ERROR, DialogErrorType.SERVER_ERROR)
                            .show(requireActivity().supportFragmentManager, "")
                    }
                    Outcome.Empty -> {}
                }
            }
            // A successful upload returns a request file, which is stored for the next submit and
            // whose filename is shown in the screenshot row.
            uploadState.observe(viewLifecycleOwner) { outcome ->
                when (outcome) {
                    is Outcome.Success -> {
                        selectedFile = outcome.data.requestFile
                        showImageName(outcome.data.requestFile.filename)
                    }
                    is Outcome.Error -> {
                        // Only error codes carried by the SDK exception type are mapped; a
                        // different exception type or an unlisted code falls through to the
                        // unknown-error dialog.
                        val dialogErrorType =
                            when ((outcome.exception as? AdiscopeException)?.ecode()) {
                                ErrorCode2.INVALID_FORMAT -> DialogErrorType.INVALID_FILE_FORMAT
                                ErrorCode2.FILE_TOO_LARGE -> DialogErrorType.OVERCAPACITY_FILE
                                ErrorCode2.RESIZE_FAILED,
                                ErrorCode2.CONVERSION_FAILED,
                                ErrorCode2.FILENAME_EXTRACTION_FAILED,
                                -> DialogErrorType.FILE_REGISTRATION_ERROR
                                else -> DialogErrorType.UNKNOWN_ERROR
                            }
                        // The dialog is posted 300 ms later on the main looper. A view destroyed
                        // before then drops it.
                        showErrorDelayed(dialogErrorType)
                    }
                    // No upload in progress or nothing to report, so no change.
                    Outcome.Empty -> {}
                }
            }
        }
    }

    /**
     * The order matters: selectedIndex becomes 0 before updateSectionVisibility, so in ad mode the
     * mission and date that clearFields just blanked are refilled from item 0. For example, with
     * three done items the form returns to titles[0] and joinDates[0].
     */
    private fun resetForm() {
        selectedIndex = 0
        clearFields()
        updateSectionVisibility()
        // Called with no drawable, it restores the normal email label, helper text and background
        // after a possible error state and removes any trailing icon.
        setEmailIconState()
        clearScreenshotSection()
        binding.checkboxConsentPersonalInfo.isChecked = false
        binding.checkboxConsentPersonalInfo.buttonTintList = null
        // Unchecking consent already makes the form invalid; the button is also disabled directly
        // because setting a checkbox in code does not run onClick.
        binding.tvInquiryBtn.isEnabled = false
    }

    /**
     * Setting each field's text fires its MaxLengthWatcher, so validateForm runs once per field;
     * the mission field has no watcher.
     */
    private fun clearFields() {
        binding.inputDropdownSectionJoinMission.etDropdownText.setText("")
        binding.inputSingleLineSectionJoinDate.etInputText.setText("")
        binding.inputMultiLineSectionInquiryContent.etInputText.setText("")
        binding.inputSingleLineSectionUserName.etInputText.setText("")
        binding.inputSingleLineSectionPhoneNumber.etInputText.setText("")
        binding.inputSingleLineSectionOrderNum.etInputText.setText("")
        binding.inputSingleLineSectionJoinId.etInputText.setText("")
        binding.inputSingleLineSectionEmail.etInputText.setText("")
    }

    /**
     * Both setters run on every call so tints always match the boxes; when the ad box is checked,
     * its branch locks the join date and writes the selected item's title and date.
     */
    private fun updateSectionVisibility() {
        setAdInquiryEnabled(binding.checkboxAdInquiry.isChecked)
        setEtcInquiryEnabled(binding.checkboxEtcInquiry.isChecked)

        if (binding.checkboxAdInquiry.isChecked) {
            setJoinDateEditable(false)

            // Precondition: titles and joinDates must hold an entry at selectedIndex, or the
            // lookups below fail.
            if (selectedIndex < 0) {
                selectedIndex = 0
            }
            binding.inputDropdownSectionJoinMission.etDropdownText.setText(viewModel.titles[selectedIndex])
            binding.inputSingleLineSectionJoinDate.etInputText.setText(viewModel.joinDates[selectedIndex])
        } else if (binding.checkboxEtcInquiry.isChecked) {
            setJoinDateEditable(true)
        }
    }

    /**
     * Branches compare against bound views by identity; views not listed here fall through with no
     * action.
     */
    override fun onClick(v: View?) {
        when {
            v == binding.npsV2InquiryCl -> {
                hideKeyboard()
            }
            v == binding.checkboxAdInquiry -> {
                // For a CheckBox the checked state is toggled before the click listener runs, so
                // this branch reverts the tap and forces general mode while the dialog explains
                // why.
                if (viewModel.doneItems.isEmpty()) {
                    DialogFactory.showDialogOfType(requireActivity(), DialogType.INQUIRY_ETC)
                        .show(requireActivity().supportFragmentManager, "")

                    binding.checkboxAdInquiry.isChecked = false
                    binding.checkboxEtcInquiry.isChecked = true
                } else {
                    // The box is already checked at this point, so resetForm's call to
                    // updateSectionVisibility sees ad mode and loads item 0.
                    resetForm() // 광고문의 체크 시 전체 초기화
                }
            }
            v == binding.checkboxEtcInquiry -> {
                // With no done items, a tap on this box only toggles its own checked state; the
                // form is not reset.
                if (viewModel.doneItems.isNotEmpty()) {
                    resetForm() // 기타문의 체크 시 전체 초기화
                }
            }
            v == binding.checkboxConsentPersonalInfo -> {
                // Tint follows the checkbox state, and validateForm runs because consent is one of
                // the required conditions.
                if (binding.checkboxConsentPersonalInfo.isChecked) {
                    binding.checkboxConsentPersonalInfo.buttonTintList = ColorStateList.valueOf(DialogFactory.dialogStyle)
                } else {
                    binding.checkboxConsentPersonalInfo.buttonTintList = null
                }
                validateForm()
            }
            // The field takes a focused look and an up caret while the picker is open; the result
            // listener below restores them when the sheet reports a result of 0.
            v == binding.inputDropdownSectionJoinMission.etDropdownText || v == binding.inputDropdownSectionJoinMission.ivDropdownBtn -> {
                binding.inputDropdownSectionJoinMission.etDropdownText.setBackgroundResource(R.drawable.nps_bg_input_element_focused)
                binding.inputDropdownSectionJoinMission.ivDropdownBtn.setImageResource(R.drawable.nps_ic_caret_up)

                if (viewModel.titles.isNotEmpty()) {
                    // The sheet receives shortened display titles and the current index, and it
                    // reports back under a key equal to its class simple name. Full titles are
                    // still written to the field from viewModel.titles.
                    NumberPickerSheet(viewModel.titles.truncateTitles(), selectedIndex)
                        .also { it.show(requireActivity().supportFragmentManager, "") }
                        .setFragmentResultListener(NumberPickerSheet::class.java.simpleName) { _, bundle ->
                            if (bundle.get("result") == 0) {
                                binding.inputDropdownSectionJoinMission.etDropdownText.setBackgroundResource(R.drawable.nps_bg_input_element_default)
                                binding.inputDropdownSectionJoinMission.ivDropdownBtn.setImageResource(R.drawable.nps_selector_ic_dropdown)
                            }
                            if (bundle.get("itemIndex") != null) {
                                val tmpPosition = bundle.get("itemIndex") as Int
                                // An index of -1 keeps the previous choice, but both fields are
                                // still rewritten from selectedIndex so they stay consistent with
                                // it.
                                if (tmpPosition != -1) {
                                    selectedIndex = tmpPosition
                                }
                                binding.inputSingleLineSectionJoinDate.etInputText.setText(
                                    viewModel.joinDates[selectedIndex],
                                )
                                binding.inputDropdownSectionJoinMission.etDropdownText.setText(
                                    viewModel.titles[selectedIndex],
                                )
                            }
                        }
                }
            }
            // Only the content text is cleared; the resulting text change runs validateForm
            // through the watcher.
            v == binding.inputMultiLineSectionInquiryContent.ivInputBtn -> {
                binding.inputMultiLineSectionInquiryContent.etInputText.setText("")
            }
            v == binding.btnSingleLineSectionScreenshot.tvBtnText -> {
                photoPickerLauncher.launch(
                    "image/*",
                )
            }
            // Opens the consent policy page in whatever app handles an ACTION_VIEW intent for a
            // web address.
            v == binding.tvConsentPersonalInfo -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.sdk.example/")))
            }
            v == binding.tvInquiryBtn -> {
                submitInquiry()
            }
        }
    }

    /**
     * Results arrive through uploadState, so nothing is returned to the caller.
     */
    private fun uploadImage(uri: Uri) = viewModel.uploadImage(uri)

    /**
     * The 300 ms runnable calls requireActivity, so it must never run after the view is gone;
     * onDestroyView removes it.
     */
    private fun showErrorDelayed(errorType: DialogErrorType) {
        errorHandler.postDelayed({
            DialogFactory.showDialogOfType(requireActivity(), DialogType.ERROR, errorType)
                .show(requireActivity().supportFragmentManager, "")
        }, 300)
    }

    /**
     * Reads trimmed text from every field, then sends either an ad inquiry with the chosen item's
     * identifiers or a general inquiry with named arguments and no item fields; the screenshot
     * decides which overload is used.
     */
    private fun submitInquiry() {
        val adInquiry = binding.checkboxAdInquiry.isChecked
        val etcInquiry = binding.checkboxEtcInquiry.isChecked

        val joinMission = binding.inputDropdownSectionJoinMission.etDropdownText.text?.trim().toString()
        val joinDate = binding.inputSingleLineSectionJoinDate.etInputText.text?.trim().toString()
        val inquiryContent = binding.inputMultiLineSectionInquiryContent.etInputText.text?.trim().toString()
        val userName = binding.inputSingleLineSectionUserName.etInputText.text?.trim().toString()
        val userNumber = binding.inputSingleLineSectionPhoneNumber.etInputText.text?.trim().toString()
        val orderNum = binding.inputSingleLineSectionOrderNum.etInputText.text?.trim().toString()
        val joinId = binding.inputSingleLineSectionJoinId.etInputText.text?.trim().toString()
        val email = binding.inputSingleLineSectionEmail.etInputText.text?.trim().toString()

        // The index must point inside doneItems. For example, with three items index 2 sends item
        // 2, while index 3 skips this branch and sends a general inquiry only if that box is
        // checked.
        if (adInquiry && selectedIndex != -1 && selectedIndex < viewModel.doneItems.size) {
            // 광고문의 체크박스 선택
            val item = viewModel.doneItems[selectedIndex]

            // The mutable property is copied into a local so Kotlin can smart-cast it to non-null
            // for the file overload.
            val file = selectedFile
            if (file != null) {
                viewModel.inquire(
                    item.campaignKey,
                    item.network,
                    item.groupId,
                    item.itemId,
                    item.adiscopeTraceId,
                    orderNum,
                    joinMission,
                    userName,
                    inquiryContent,
                    email,
                    joinId,
                    userNumber,
                    joinDate,
                    file,
                )
            } else {
                viewModel.inquire(
                    item.campaignKey,
                    item.network,
                    item.groupId,
                    item.itemId,
                    item.adiscopeTraceId,
                    orderNum,
                    joinMission,
                    userName,
                    inquiryContent,
                    email,
                    joinId,
                    userNumber,
                    joinDate,
                )
            }
        } else if (etcInquiry) {
            // 기타문의 체크 박스 선택
            val file = selectedFile
            // General inquiries pass the same form values as ad inquiries but no campaign,
            // network, group, item or trace identifiers.
            if (file != null) {
                viewModel.inquire(
                    orderNum = orderNum,
                    joinMission = joinMission,
                    userName = userName,
                    content = inquiryContent,
                    email = email,
                    joinId = joinId,
                    phone = userNumber,
                    joinDate = joinDate,
                    file = file,
                )
            } else {
                viewModel.inquire(
                    orderNum = orderNum,
                    joinMission = joinMission,
                    userName = userName,
                    content = inquiryContent,
                    email = email,
                    joinId = joinId,
                    phone = userNumber,
                    joinDate = joinDate,
                )
            }
        }
    }

    /**
     * Swaps the picker button for the filename with a trailing clear icon; onTouch then treats a
     * tap on that icon as a remove request.
     */
    private fun showImageName(imageName: String) {
        // 이미지 이름 표시
        binding.btnSingleLineSectionScreenshot.tvInputText.text = imageName
        binding.btnSingleLineSectionScreenshot.tvInputText.showClearIcon()
        binding.btnSingleLineSectionScreenshot.tvBtnText.hideView()
    }

    /**
     * Undoes showImageName and drops the stored file, so the next submit uses the overload without
     * a file.
     */
    private fun clearScreenshotSection() {
        // 파일명 제거
        binding.btnSingleLineSectionScreenshot.tvInputText.clearText()
        // x 아이콘 제거
        binding.btnSingleLineSectionScreenshot.tvInputText.clearCompoundDrawables()
        binding.btnSingleLineSectionScreenshot.tvBtnText.showView()
        // 선택된 파일 제거
        if (selectedFile != null) {
            selectedFile = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The binding must be assigned here because onViewCreated and every listener read it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding = NpsFragmentOfferwallV2InquiryBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    /**
     * The views are configured first so that an outcome delivered during observeViewModel finds
     * them ready.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    /**
     * Pending delayed dialogs are removed before the view is torn down, so none can call
     * requireActivity on a detached fragment.
     */
    override fun onDestroyView() {
        errorHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * Done hides the keyboard and clears focus, which triggers onFocusChange and runs validation;
     * returning true consumes the action, while other actions return false and keep default
     * handling.
     */
    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?,
    ): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
            v?.clearFocus()
            return true
        }
        return false
    }

    /**
     * Every field follows the same pattern: gaining focus shows its clear affordance, and losing
     * focus hides it and revalidates. Email also restyles itself on blur.
     */
    override fun onFocusChange(
        v: View?,
        hasFocus: Boolean,
    ) {
        when (v) {
            binding.inputSingleLineSectionJoinDate.etInputText -> {
                if (hasFocus) {
                    binding.inputSingleLineSectionJoinDate.etInputText.showClearIcon()
                } else {
                    binding.inputSingleLineSectionJoinDate.etInputText.clearCompoundDrawables()
                    validateForm()
                }
            }
            binding.inputMultiLineSectionInquiryContent.etInputText -> {
                if (hasFocus) {
                    binding.inputMultiLineSectionInquiryContent.ivInputBtn.visibility = View.VISIBLE
                } else {
                    binding.inputMultiLineSectionInquiryContent.ivInputBtn.visibility = View.INVISIBLE
                    validateForm()
                }
            }
            binding.inputSingleLineSectionUserName.etInputText -> {
                if (hasFocus) {
                    binding.inputSingleLineSectionUserName.etInputText.showClearIcon()
                } else {
                    binding.inputSingleLineSectionUserName.etInputText.clearCompoundDrawables()
                    validateForm()
                }
            }
            binding.inputSingleLineSectionPhoneNumber.etInputText -> {
                if (hasFocus) {
                    binding.inputSingleLineSectionPhoneNumber.etInputText.showClearIcon()
                } else {
                    binding.inputSingleLineSectionPhoneNumber.etInputText.clearCompoundDrawables()
                    validateForm()
                }
            }
            binding.inputSingleLineSectionOrderNum.etInputText -> {
                if (hasFocus) {
                    binding.inputSingleLineSectionOrderNum.etInputText.showClearIcon()
                } else {
                    binding.inputSingleLineSectionOrderNum.etInputText.clearCompoundDrawables()
                    validateForm()
                }
            }
            binding.inputSingleLineSectionJoinId.etInputText -> {
                if (hasFocus) {
                    binding.inputSingleLineSectionJoinId.etInputText.showClearIcon()
                } else {
                    binding.inputSingleLineSectionJoinId.etInputText.clearCompoundDrawables()
                    validateForm()
                }
            }
            binding.inputSingleLineSectionEmail.etInputText -> {
                if (hasFocus) {
                    // Focus restores the normal email styling, undoing a previous error, and adds
                    // the clear icon used by onTouch.
                    setEmailIconState(resources.getDrawable(R.drawable.nps_ic_circle_xmark))
                } else {
                    // A valid address drops the icon; an invalid one switches to error styling. In
                    // both cases validateForm keeps the submit button disabled while the address
                    // is invalid.
                    if (isValidEmail(binding.inputSingleLineSectionEmail.etInputText.text.toString())) {
                        binding.inputSingleLineSectionEmail.etInputText.clearCompoundDrawables()
                        validateForm()
                    } else {
                        showEmailError()
                    }
                    validateForm()
                }
            }
        }
    }

    /**
     * Error colors, an inactive background and a negative trailing icon stay in place until
     * setEmailIconState runs on the next focus or reset.
     */
    private fun showEmailError() {
        binding.inputSingleLineSectionEmail.tvInputLabel.setTextColor(resources.getColor(R.color.nps_status_negative))
        binding.inputSingleLineSectionEmail.etInputText.setBackgroundResource(R.drawable.nps_bg_input_element_inactive)
        binding.inputSingleLineSectionEmail.etInputText.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            resources.getDrawable(R.drawable.nps_ic_negative),
            null,
        )

        binding.inputSingleLineSectionEmail.tvHelperText.setTextColor(resources.getColor(R.color.nps_status_negative))
        binding.inputSingleLineSectionEmail.tvHelperText.text =
            getString(R.string.nps_offerwall_v2_document_inquiry_helper_email_error)
    }

    /**
     * Always returns false so the framework's normal touch handling, such as focusing, cursor
     * placement and clicks, still runs after these checks.
     */
    override fun onTouch(
        v: View?,
        event: MotionEvent?,
    ): Boolean {
        // onTouch를 통해 발생하는 UI는 ACTION_UP(손을 뗐을 때)에서만 인식하도록 한다.
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            // drawableEnd 클릭 처리
            when (v) {
                binding.inputSingleLineSectionJoinDate.etInputText,
                binding.inputMultiLineSectionInquiryContent.etInputText,
                binding.inputSingleLineSectionUserName.etInputText,
                binding.inputSingleLineSectionPhoneNumber.etInputText,
                binding.inputSingleLineSectionOrderNum.etInputText,
                binding.inputSingleLineSectionJoinId.etInputText,
                binding.inputSingleLineSectionEmail.etInputText,
                -> {
                    // A field must already be focused, because the clear icon only appears on
                    // focus: the first tap focuses the field and a later tap on the icon clears
                    // it.
                    if (v is EditText && v.isFocused && v.isDrawableTouched(event)) {
                        v.clearText()
                    }
                }
                // When a file is shown, a tap on the end icon asks for confirmation before
                // clearing; when the row is empty, any tap opens the picker. Other taps do
                // nothing.
                binding.btnSingleLineSectionScreenshot.tvInputText -> {
                    if (v is TextView) {
                        if (v.isDrawableTouched(event)) {
                            // 이미 등록된 스크린샷 이미지를 지우겠느냐는 다이얼로그 띄움
                            DialogFactory.showDialog(
                                ctx = requireActivity(),
                                type = DialogType.REMOVE_IMAGE,
                                onConfirmAction = { clearScreenshotSection() },
                                onCancelAction = { },
                            ).show(requireActivity().supportFragmentManager, "")
                            return false
                        }

                        val inputViewText = v.text
                        if (inputViewText.isEmpty()) {
                            // 이미지 선택
                            photoPickerLauncher.launch(
                                "image/*",
                            )
                            return false
                        }
                        return false
                    }
                }
            }
        }
        return false
    }

    /**
     * An inner class so it can call the fragment's validateForm. When an edit makes the text
     * longer than maxLength, it restores the whole previous text instead of truncating it.
     */
    inner class MaxLengthWatcher(
        private val editText: EditText,
        private val maxLength: Int,
    ) : TextWatcher {
        private var previousText: String = ""
        private var selectionStart: Int = 0
        private var selectionEnd: Int = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Snapshots the text and cursor before each edit so an overlong change can be rolled
            // back.
            previousText = s?.toString() ?: ""
            selectionStart = editText.selectionStart
            selectionEnd = editText.selectionEnd
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs validation on every edit, including the setText calls made by clearFields and
            // updateSectionVisibility.
            validateForm()
        }

        override fun afterTextChanged(editable: Editable?) {
            editable ?: return
            if (editable.length > maxLength) {
                // The watcher detaches itself during the rollback; otherwise setText would call it
                // again inside its own callback.
                editText.removeTextChangedListener(this)
                editText.setText(previousText)
                // Restore the cursor position
                val newPosition = if (selectionStart <= previousText.length) selectionStart else previousText.length
                editText.setSelection(newPosition, newPosition)
                editText.addTextChangedListener(this)
            }
        }
    }

    /**
     * Required: mission (in ad mode only), join date, content, name, a non-empty email that passes
     * isValidEmail, and checked consent. If any check fails, the button is disabled.
     */
    private fun validateForm() = with(binding) {
        val missionEmpty = inputDropdownSectionJoinMission.etDropdownText.text?.trim().toString().isEmpty() && checkboxAdInquiry.isChecked
        val dateEmpty = inputSingleLineSectionJoinDate.etInputText.text?.trim().toString().isEmpty()
        val contentEmpty = inputMultiLineSectionInquiryContent.etInputText.text?.trim().toString().isEmpty()
        val nameEmpty = inputSingleLineSectionUserName.etInputText.text?.trim().toString().isEmpty()
        val email = inputSingleLineSectionEmail.etInputText.text?.trim().toString()
        val emailEmpty = email.isEmpty()

        if (missionEmpty || dateEmpty || contentEmpty || nameEmpty || emailEmpty || !checkboxConsentPersonalInfo.isChecked) {
            tvInquiryBtn.isEnabled = false
        } else {
            // Reached only when every required field is filled, so the email format alone decides
            // enablement here.
            tvInquiryBtn.isEnabled = isValidEmail(email)
        }
    }

    /**
     * Only the checked case restyles the dropdown; the unchecked case just clears the tint,
     * leaving the disabled look to setEtcInquiryEnabled.
     */
    private fun setAdInquiryEnabled(checked: Boolean) {
        with(binding) {
            if (checked) {
                inputDropdownSectionJoinMission.apply {
                    checkboxAdInquiry.buttonTintList = ColorStateList.valueOf(DialogFactory.dialogStyle)
                    ivInputAsterisk.visibility = View.VISIBLE
                    etDropdownText.isEnabled = true
                    ivDropdownBtn.isEnabled = true
                    etDropdownText.setBackgroundResource(R.drawable.nps_bg_input_element_default)
                    etDropdownText.setHintTextColor(resources.getColor(R.color.nps_label_assistive))
                }
            } else {
                checkboxAdInquiry.buttonTintList = null
            }
        }
    }

    /**
     * General mode marks the mission as not required and disables both the field and its caret,
     * with the disabled background and hint color.
     */
    private fun setEtcInquiryEnabled(checked: Boolean) {
        with(binding) {
            if (checked) {
                checkboxEtcInquiry.buttonTintList = ColorStateList.valueOf(DialogFactory.dialogStyle)

                inputDropdownSectionJoinMission.apply {
                    ivInputAsterisk.visibility = View.INVISIBLE
                    etDropdownText.isEnabled = false
                    ivDropdownBtn.isEnabled = false
                    etDropdownText.setBackgroundResource(R.drawable.nps_bg_input_element_disabled)
                    etDropdownText.setHintTextColor(resources.getColor(R.color.nps_label_disable))
                }
            } else {
                checkboxEtcInquiry.buttonTintList = null
            }
        }
    }

    /**
     * In ad mode the date comes from joinDates and is locked: TYPE_NULL suppresses the keyboard,
     * and the focus flags stop the field from taking focus. General mode lets the user type it.
     */
    private fun setJoinDateEditable(editable: Boolean) {
        with(binding) {
            inputSingleLineSectionJoinDate.etInputText.inputType =
                if (editable) {
                    InputType.TYPE_CLASS_TEXT
                } else {
                    InputType.TYPE_NULL
                }
            inputSingleLineSectionJoinDate.etInputText.isFocusable = editable
            inputSingleLineSectionJoinDate.etInputText.isFocusableInTouchMode = editable
            inputSingleLineSectionJoinDate.etInputText.isClickable = editable
        }
    }

    /**
     * Resets the email section to its normal label, helper text and background; the optional
     * drawable becomes the trailing icon, and null removes it.
     */
    private fun setEmailIconState(drawable: Drawable? = null) {
        with(binding.inputSingleLineSectionEmail) {
            tvInputLabel.setTextColor(resources.getColor(R.color.nps_label_normal))
            tvHelperText.text = getString(R.string.nps_offerwall_v2_document_inquiry_helper_email)
            tvHelperText.setTextColor(resources.getColor(R.color.nps_label_alternative))
            etInputText.setBackgroundResource(R.drawable.nps_selector_bg_input_element)
            etInputText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    /**
     * The highlighted span runs from the start of the first keyword to the end of the second. For
     * example, if the first keyword starts at 10 and the second at 20, the span covers 10 up to
     * 29, since the second keyword is 9 characters long.
     */
    private fun buildConsentText(
        text: String,
        highlightColor: Int,
    ): SpannableStringBuilder {
        val keyword1 = "이름, 이벤트"
        val keyword2 = "휴대번호, 이메일"

        val start1 = text.indexOf(keyword1)
        val start2 = text.indexOf(keyword2)

        return OfferwallUtils.getTextOfferwallThemeColorSpan(text, start1, start2 + keyword2.length, highlightColor)
    }

    private fun isValidEmail(email: String): Boolean = Utils.emailValidate(email)

    // view clear functions
    private fun TextView.clearText() {
        this.text = ""
    }

    /**
     * Removes all four compound drawables, which also turns off the clear-icon tap target checked
     * by isDrawableTouched.
     */
    private fun TextView.clearCompoundDrawables() {
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Places the clear icon in the right-hand slot, which is the slot isDrawableTouched reads.
     */
    private fun TextView.showClearIcon() {
        this.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            this@DocumentInquiryFragment.resources.getDrawable(R.drawable.nps_ic_circle_xmark),
            null,
        )
    }

    private fun TextView.showView() {
        visibility = View.VISIBLE
    }

    private fun TextView.hideView() {
        visibility = View.GONE
    }

    /**
     * Slot 2 of compoundDrawables is the right-hand drawable. A touch counts when x is at or
     * beyond width minus drawable width minus end padding; for example, width 300, icon 40 and
     * padding 16 give a threshold of 244.
     */
    private fun TextView.isDrawableTouched(event: MotionEvent): Boolean {
        val drawableEnd = compoundDrawables[2] ?: return false
        val drawableWidth = drawableEnd.bounds.width()
        val viewWidth = width

        return event.x >= viewWidth - drawableWidth - paddingEnd
    }

    // 25자를 넘는 title은 앞 23자만 남기고 말줄임표를 붙인다
    private fun List<String>.truncateTitles(): Array<String> =
        this.map {
            // Titles longer than 25 characters keep their first 23 characters, with trailing
            // spaces trimmed, plus an ellipsis. A 30-character title becomes at most 24
            // characters, and a 25-character title stays unchanged.
            if (it.length > 25) it.substring(0..22).trimEnd() + "…" else it
        }.toTypedArray()

    companion object
}
