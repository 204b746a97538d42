package com.fendabex.adiscope.core.ui

import android.content.Context
import com.fendabex.adiscope.core.dialog.OfferwallDialog
import com.fendabex.adiscope.core.model2.DialogErrorType
import com.fendabex.adiscope.core.model2.DialogInfo
import com.fendabex.adiscope.core.model2.DialogType
import com.fendabex.adiscope.sdk.R

/**
 * The shared state here is limited to dialogStyle. Every dialog factory method reads it at
 * creation time, so changing it affects only dialogs created afterwards.
 */
object DialogFactory {

    /**
     * The dialog style passed to every dialog created here.
     */
    var dialogStyle: Int = -1

    /**
     * Creates a dialog of the specified type.
     *
     * If [errorType] is given, the dialog is built from it; otherwise it is built
     * from [type] and [campaignName].
     *
     * @param ctx the context of the dialog.
     * @param type the type of the dialog to create.
     * @param errorType the error type if [DialogType.ERROR]
     * @param onConfirmAction the action to be performed on confirm.
     * @param onCancelAction the action to be performed on cancel.
     * @param campaignName the name formatted into the title if applicable to the type of the dialog.
     */
    fun showDialog(
        ctx: Context,
        type: DialogType,
        errorType: DialogErrorType? = null,
        onConfirmAction: (() -> Unit)? = null,
        onCancelAction: (() -> Unit)? = null,
        campaignName: String? = null
    ) = errorType?.let {
        // With an error type set, campaignName is not forwarded. Only the ERROR branch of
        // buildInfo reads errorType, so other types receive a null campaign name here.
        OfferwallDialog.newInstance(
            themeColor = dialogStyle,
            dialogInfo = buildInfo(ctx, type, errorType),
            onPositiveClick = onConfirmAction,
            onNegativeClick = onCancelAction,
            requireAdid = (type == DialogType.ADID)
        )
    } ?: OfferwallDialog.newInstance(
        themeColor = dialogStyle,
        dialogInfo = buildInfo(ctx, type, null, campaignName),
        onPositiveClick = onConfirmAction,
        onNegativeClick = onCancelAction,
        requireAdid = (type == DialogType.ADID)
    )

    /**
     * Creates a dialog of the specified type without actions.
     *
     * If [errorType] is given, the dialog is built from it; otherwise it is built
     * from [type] and [campaignName].
     *
     * @param ctx the context of the dialog.
     * @param type the type of the dialog to create.
     * @param errorType the error type if [DialogType.ERROR]
     * @param campaignName the name formatted into the title if applicable to the type of the dialog.
     */
    fun showDialogOfType(
        ctx: Context,
        type: DialogType,
        errorType: DialogErrorType? = null,
        campaignName: String? = null
    ): OfferwallDialog = errorType?.let {
        // This follows the same branching as showDialog, with no actions attached.
        OfferwallDialog.newInstance(
            themeColor = dialogStyle,
            dialogInfo = buildInfo(ctx, type, errorType),
            requireAdid = (type == DialogType.ADID)
        )
    } ?: OfferwallDialog.newInstance(
        themeColor = dialogStyle,
        dialogInfo = buildInfo(ctx, type, null, campaignName),
        requireAdid = (type == DialogType.ADID)
    )

    /**
     * Creates a generic dialog with provided [title], [subtitle], the icon id as [iconId]
     * and actions [onConfirmAction] and [onCancelAction].
     */
    fun showSimpleDialog(
        title: String,
        subtitle: String,
        iconId: Int = -1,
        onConfirmAction: (() -> Unit)? = null,
        onCancelAction: (() -> Unit)? = null
    ): OfferwallDialog = OfferwallDialog.newInstance(
        themeColor = dialogStyle,
        dialogInfo = DialogInfo(
            title = title,
            subtitle = subtitle,
            iconRes = iconId
        ),
        onPositiveClick = onConfirmAction,
        onNegativeClick = onCancelAction
    )

    /**
     * Builds and returns a DialogInfo object based on the type of the dialog (the
     * [type] parameter) and the respective [campaignName].
     *
     * For [DialogType.ERROR] the texts come from [errorType], or the server error
     * texts when it is null. A remove image dialog has an empty title.
     */
    private fun buildInfo(
        ctx: Context,
        type: DialogType,
        errorType: DialogErrorType? = null,
        campaignName: String? = null
    ): DialogInfo = when (type) {
        // campaignName is passed as the title's format argument. REFRESH_REWARD uses it the same
        // way.
        DialogType.REWARD -> DialogInfo(
            title = ctx.getString(R.string.nps_offerwall_v2_dialog_rv_rewarded_title, campaignName),
            subtitle = ctx.getString(R.string.nps_offerwall_v2_dialog_rv_rewarded_content),
            iconRes = R.drawable.nps_ic_reward
        )

        DialogType.REFRESH_REWARD -> DialogInfo(
            title = ctx.getString(R.string.nps_offerwall_v2_dialog_renewed_reward_title, campaignName),
            subtitle = ctx.getString(R.string.nps_offerwall_v2_dialog_renewed_reward_content),
            iconRes = R.drawable.nps_ic_notice
        )

        DialogType.INQUIRY -> DialogInfo(
            title = ctx.getString(R.string.nps_offerwall_v2_dialog_inquiry_title),
            subtitle = ctx.getString(R.string.nps_offerwall_v2_dialog_inquiry_content),
            iconRes = R.drawable.nps_ic_inform
        )

        DialogType.INQUIRY_ETC -> DialogInfo(
            title = ctx.getString(R.string.nps_offerwall_v2_dialog_inquiry_etc_title),
            subtitle = ctx.getString(R.string.nps_offerwall_v2_dialog_inquiry_etc_content),
            iconRes = R.drawable.nps_ic_error
        )

        // A null errorType falls back to the server error texts. This makes ERROR with no error
        // type look the same as SERVER_ERROR.
        DialogType.ERROR -> errorType?.let {
            val (title, subtitle) = errorTexts(ctx, it)
            DialogInfo(title, subtitle, R.drawable.nps_ic_error)
        } ?: DialogInfo(
            title = ctx.getString(R.string.nps_offerwall_v2_dialog_server_error_title),
            subtitle = ctx.getString(R.string.nps_offerwall_v2_dialog_server_error_content),
            iconRes = R.drawable.nps_ic_error
        )

        DialogType.ADID -> DialogInfo(
            title = ctx.getString(R.string.nps_offerwall_v2_dialog_require_adid_title),
            subtitle = ctx.getString(R.string.nps_offerwall_v2_dialog_require_adid_content),
            iconRes = R.drawable.nps_ic_notice
        )

        // The title is deliberately empty. Only the subtitle and icon describe this dialog.
        DialogType.REMOVE_IMAGE -> DialogInfo(
            title = "",
            subtitle = ctx.getString(R.string.nps_offerwall_v2_dialog_is_remove_image_content),
            iconRes = R.drawable.nps_ic_error
        )
    }

    /**
     * This when is an expression with no else branch. A new DialogErrorType constant therefore
     * fails to compile until it is given its texts here.
     */
    private fun errorTexts(context: Context, error: DialogErrorType): Pair<String, String> = when (error) {
        DialogErrorType.SERVER_ERROR -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_server_error_title),
            context.getString(R.string.nps_offerwall_v2_dialog_server_error_content)
        )

        DialogErrorType.UNKNOWN_ERROR -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_unknown_error_title),
            context.getString(R.string.nps_offerwall_v2_dialog_unknown_error_content)
        )

        DialogErrorType.EXCEEDED_PERIOD -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_exceeded_period_title),
            context.getString(R.string.nps_offerwall_v2_dialog_exceeded_period_content)
        )

        DialogErrorType.TEMPORARY_SUSPEND -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_temporary_suspend_title),
            context.getString(R.string.nps_offerwall_v2_dialog_temporary_suspend_content)
        )

        DialogErrorType.ALREADY_JOIN -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_already_join_title),
            context.getString(R.string.nps_offerwall_v2_dialog_already_join_content)
        )

        DialogErrorType.NO_JOIN_HISTORY -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_no_join_history_title),
            context.getString(R.string.nps_offerwall_v2_dialog_no_join_history_content)
        )

        DialogErrorType.NOT_ELIGIBLE_PARTICIPATION -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_not_eligible_participation_title),
            context.getString(R.string.nps_offerwall_v2_dialog_not_eligible_participation_content)
        )

        DialogErrorType.CLOSED_CAMPAIGN -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_closed_campaign_title),
            context.getString(R.string.nps_offerwall_v2_dialog_closed_campaign_content)
        )

        DialogErrorType.OVERCAPACITY_FILE -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_overcapacity_file_title),
            context.getString(R.string.nps_offerwall_v2_dialog_overcapacity_file_content)
        )

        DialogErrorType.INVALID_FILE_FORMAT -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_invalid_file_format_title),
            context.getString(R.string.nps_offerwall_v2_dialog_invalid_file_format_content)
        )

        DialogErrorType.FILE_REGISTRATION_ERROR -> Pair(
            context.getString(R.string.nps_offerwall_v2_dialog_file_registration_error_title),
            context.getString(R.string.nps_offerwall_v2_dialog_file_registration_error_content)
        )
    }
}
