/*
 * Bottom sheet where the user picks one payment provider from the product's provider list, next to
 * the product name and formatted total price, and gets the choice back through a callback. show()
 * opens the fragment and stores the callback. onCreateView loads the last saved provider code from
 * PPDataCacheManager, falling back to the first list entry, finds its index and gives it to the
 * grid adapter. The adapter keeps the highlighted position and pushes each new pick into
 * currentSelectedPg through its select callback. The next button saves that code and calls
 * onSuccess; the close button and a sheet cancel both call onFail with PPCancelException.
 */
package com.brareno.purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.purchase.alpay.model.PPAlPayProductAndPgList;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 결제 수단 선택 창
 */
public class PPPurchaseMethodDialog extends BottomSheetDialogFragment {

    /**
     * Cache key shared by the load in onCreateView and the save in the next button handler, so a
     * later opening preselects the provider chosen last time.
     */
    private static final String KEY_STRING_LAST_SELECTED_PG = "pp_last_selected_pg";

    /**
     * Provider codes with a bundled logo; keys are matched case-sensitively, and any code not
     * listed here is shown by its text name instead.
     */
    private static final Map<String, Integer> PG_LOGO_MAP = Map.of("tosspay", R.drawable.pp_ic_pay_tosspay, "naverPay", R.drawable.pp_ic_pay_naverpay, "kakaoPay", R.drawable.pp_ic_pay_kakaopay, "payco", R.drawable.pp_ic_pay_payco, "danal", R.drawable.pp_ic_pay_samsungpay);
    private final PPAlPayProductAndPgList mAlPayProduct;
    /**
     * Assigned only in show(), so the dialog must be opened through that method for the close,
     * next and cancel handlers to have a target.
     */
    private PPCallback<String> mCallback;
    /**
     * Code of the provider to report on next; starts from the cached value and is overwritten by
     * every tap in the grid.
     */
    private String currentSelectedPg;

    public PPPurchaseMethodDialog(PPAlPayProductAndPgList alPayProduct) {
        this.mAlPayProduct = alPayProduct;
    }

    /**
     * The callback is stored after super.show() but before any view exists, because the fragment
     * transaction runs later and the listeners read mCallback only when tapped.
     */
    public Dialog show(@NonNull FragmentActivity activity, PPCallback<String> callback) {
        super.show(activity.getSupportFragmentManager(), "PPPurchaseMethodDialog");
        this.mCallback = callback;
        return getDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Skipping the collapsed state, disabling drag and starting expanded makes the sheet open
        // at full height and stay there; it closes only through the close button or a cancel such
        // as back, which reaches onCancel.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.pp_bottoms_sheet_dialog_theme);
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.pp_dialog_purchase_method, container, false);

        // The provider list must not be empty, since its first code is the default when nothing is
        // cached.
        currentSelectedPg = PPDataCacheManager.getString(KEY_STRING_LAST_SELECTED_PG, mAlPayProduct.getPgList().get(0).getCode());

        // Linear search for the saved code; the first match wins, and when none matches the grid
        // starts highlighted at position 0.
        int initialSelectedIndex = 0;
        for (int i = 0; i < mAlPayProduct.getPgList().size(); i++) {
            if (mAlPayProduct.getPgList().get(i).getCode().equals(currentSelectedPg)) {
                initialSelectedIndex = i;
                break;
            }
        }

        methodRecyclerInit(rootView, initialSelectedIndex);
        // Runs after the grid is set up; it only resizes the top container and does not depend on
        // the item count.
        calculatePopupHeight(rootView);

        // Product title and price
        PPAlPayProductAndPgList.Product product = mAlPayProduct.getProduct();
        ((TextView) rootView.findViewById(R.id.pp_tv_title)).setText(product.getProductName());
        ((TextView) rootView.findViewById(R.id.pp_tv_price)).setText(String.format("%s %s", product.getCurrency(), new DecimalFormat("###,###").format(product.getAmountTotal())));

        // action buttons
        ImageView closeBtn = rootView.findViewById(R.id.pp_iv_close);
        // Reports cancellation exactly as onCancel does.
        closeBtn.setOnClickListener(v -> {
            mCallback.onFail(new PPCancelException());
        });

        TextView nextBtn = rootView.findViewById(R.id.pp_alpay_next_button);
        nextBtn.setOnClickListener(v -> {
            // Saved before the callback so the choice is stored even if the callback dismisses or
            // replaces this dialog.
            PPDataCacheManager.putString(KEY_STRING_LAST_SELECTED_PG, currentSelectedPg);
            mCallback.onSuccess(currentSelectedPg);
        });

        return rootView;
    }

    private void methodRecyclerInit(@NonNull View view, int initialSelectedIndex) {
        RecyclerView rv = view.findViewById(R.id.pp_alpay_purchase_method_table);
        TextView nowPlayingEvent = view.findViewById(R.id.pp_alpay_event_text);
        // Three providers per row, filled top to bottom.
        rv.setLayoutManager(new GridLayoutManager(view.getContext(), 3, RecyclerView.VERTICAL, false));
        rv.addItemDecoration(new PurchaseMethodDecorator());
        // The lambda keeps the dialog's currentSelectedPg in step with the adapter's highlighted
        // item.
        rv.setAdapter(new PurchaseMethodAdapter(mAlPayProduct.getPgList(), nowPlayingEvent, initialSelectedIndex, cd -> {
            currentSelectedPg = cd.getCode();
        }));
    }

    /**
     * Sets the top container to 80% of the window height; a 2400 px window gives (int)(2400 * 0.8)
     * = 1920 px. From API 31 the current window bounds are used, on older versions the default
     * display size.
     */
    private void calculatePopupHeight(@NonNull View view) {
        int screenHeight;
        WindowManager wm = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            Rect windowInsets = windowMetrics.getBounds();
            screenHeight = windowInsets.height();
        } else {
            Point display = new Point();
            wm.getDefaultDisplay().getSize(display);
            screenHeight = display.y;
        }

        ConstraintLayout top = view.findViewById(R.id.pp_dialog_purchase_method_top);
        ViewGroup.LayoutParams layoutParams = top.getLayoutParams();
        layoutParams.height = (int) ((float) screenHeight * 0.8);
        top.setLayoutParams(layoutParams);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        mCallback.onFail(new PPCancelException());
    }

    /**
     * Spreads spacing s across three columns so each cell gets 2s/3 of total side offset, keeping
     * the cells equal in width and every gap equal to s. With s = 24 px: column 0 gets right 16,
     * the middle gets left 8 and right 8, the last gets left 16, so each gap is 16 + 8 = 24. Each
     * row after the first gets top offset s.
     */
    private static class PurchaseMethodDecorator extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager gl = (GridLayoutManager) parent.getLayoutManager();
            if (gl == null) return;
            final int totalSpanSize = gl.getSpanCount();
            // Row number from adapter position; position 4 with three spans gives row 1, so it
            // gets a top offset.
            final int line = parent.getChildAdapterPosition(view) / gl.getSpanCount();

            final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // The fixed item height is set here on every offset pass instead of in the item
            // layout.
            layoutParams.height = (int) parent.getContext().getResources().getDimension(R.dimen.pp_alpay_pay_entry_height);

            final int spanIndex = layoutParams.getSpanIndex();

            final float figmaSpace = parent.getContext().getResources().getDimension(R.dimen.pp_alpay_pay_entry_space);
            if (spanIndex == 0) {
                outRect.right = (int) ((figmaSpace / 3f) * 2f);
            } else if (spanIndex == totalSpanSize - 1) {
                outRect.left = (int) ((figmaSpace / 3f) * 2f);
            } else {
                outRect.left = outRect.right = (int) (figmaSpace / 3f);
            }

            if (line != 0) {
                outRect.top = (int) figmaSpace;
            }
        }
    }

    /**
     * Holds the highlighted position and also drives the shared event text view, which shows the
     * description of whichever provider is highlighted.
     */
    private static class PurchaseMethodAdapter extends RecyclerView.Adapter<PurchaseMethodHolder> {
        private final List<PPAlPayProductAndPgList.PgCd> pgCdList;
        private final PgSelectCallback callback;
        private final TextView textView;
        private int currentSelectedItem;

        public interface PgSelectCallback {
            void onSelect(PPAlPayProductAndPgList.PgCd pgCd);
        }

        public PurchaseMethodAdapter(List<PPAlPayProductAndPgList.PgCd> pgCdList, TextView eventTextView, int defaultSelectedItem, PgSelectCallback callback) {
            this.pgCdList = pgCdList;
            this.callback = callback;
            this.currentSelectedItem = defaultSelectedItem;
            this.textView = eventTextView;
        }

        @NonNull
        @Override
        public PurchaseMethodHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.pp_dialog_purchase_method_column, parent, false);
            return new PurchaseMethodHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull PurchaseMethodHolder holder, int position) {
            PPAlPayProductAndPgList.PgCd item = pgCdList.get(position);
            // Only the highlighted item's bind writes the shared event text; a blank or null
            // description makes it INVISIBLE, which keeps its layout space, rather than GONE.
            if (position == currentSelectedItem) {
                holder.setSelect(true);

                String desc = pgCdList.get(currentSelectedItem).getDesc();
                textView.setText((desc == null || desc.trim().isEmpty() ? "" : desc));
                textView.setVisibility((desc == null || desc.trim().isEmpty()) ? View.INVISIBLE : View.VISIBLE);
            } else {
                holder.setSelect(false);
            }
            // Each provider with a non-blank description gets its own event tag, whether or not it
            // is highlighted.
            holder.setEventTagVisibility(item.getDesc() != null && !item.getDesc().trim().isEmpty());

            Integer logo = PG_LOGO_MAP.get(item.getCode());
            if (logo == null) {
                holder.setPgName(item.getName());
            } else {
                holder.setPgLogo(logo);
            }

            // Reads the holder's current position at tap time instead of the bind-time position,
            // then rebinds every item so the old highlight clears and the event text follows the
            // new pick.
            holder.setOnClickListener(v -> {
                currentSelectedItem = holder.getAdapterPosition();
                callback.onSelect(pgCdList.get(currentSelectedItem));
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            return pgCdList.size();
        }
    }

    /**
     * Caches an item's child views. Every setter sets both states each time because holders are
     * reused for other providers.
     */
    private static class PurchaseMethodHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView eventTag;
        private final LinearLayout background;
        private final ImageView pgLogo;
        private final TextView pgName;

        public PurchaseMethodHolder(View view) {
            super(view);
            this.view = view;
            this.eventTag = view.findViewById(R.id.pp_alpay_method_event_tag);
            this.background = view.findViewById(R.id.pp_alpay_method_background);
            this.pgLogo = view.findViewById(R.id.pg_logo);
            this.pgName = view.findViewById(R.id.pg_name);
        }

        public void setEventTagVisibility(boolean visible) {
            eventTag.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setSelect(boolean b) {
            background.setBackground(b ? ContextCompat.getDrawable(view.getContext(), R.drawable.pp_alpay_pg_button_select) : ContextCompat.getDrawable(view.getContext(), R.drawable.pp_alpay_pg_button_unselect));
            pgName.setTextColor(b ? ContextCompat.getColor(view.getContext(), R.color.pp_alpay_pg_text_selected) : ContextCompat.getColor(view.getContext(), R.color.pp_alpay_pg_text_unselected));
        }

        public void setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
        }

        /**
         * Shows the logo and hides the name; setPgName does the reverse, so exactly one of them is
         * visible.
         */
        public void setPgLogo(int logo) {
            pgName.setVisibility(View.GONE);
            pgLogo.setVisibility(View.VISIBLE);
            pgLogo.setImageResource(logo);
        }

        public void setPgName(String name) {
            pgLogo.setVisibility(View.GONE);
            pgName.setVisibility(View.VISIBLE);
            pgName.setText(name);
        }
    }
}
