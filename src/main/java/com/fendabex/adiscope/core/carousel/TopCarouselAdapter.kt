/*
 * Shows campaign items as cards in a horizontal RecyclerView carousel. With two or more items the
 * adapter reports Int.MAX_VALUE rows and maps each position back to an item by modulo, so
 * scrolling wraps around the list. Each bind fills the card's image, title, reward line, action
 * description, reward tint and tag badges from one CampaignItem. A card tap passes that item to
 * the onItemClick callback.
 */
package com.fendabex.adiscope.core.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.fendabex.adiscope.core.cache.OfferwallUtils
import com.fendabex.adiscope.core.factory.BaseRecyclerAdapter
import com.fendabex.adiscope.core.image.ImageLoader
import com.fendabex.adiscope.core.model.offerwallv2.response.CampaignItem
import com.fendabex.adiscope.core.ui.DialogFactory
import com.fendabex.adiscope.sdk.R
import com.fendabex.adiscope.sdk.databinding.NpsTopCarouselItemBinding

class TopCarouselAdapter(
    private val items: List<CampaignItem>,
    private val onItemClick: (CampaignItem) -> Unit
) : BaseRecyclerAdapter() {

    // With more than one item the carousel scrolls endlessly.
    override fun getItemCount(): Int =
        if (items.size > 1) Int.Companion.MAX_VALUE else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = NpsTopCarouselItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CarouselViewHolder(binding)
    }

    /**
     * Position 7 with 3 items binds items[1]. An empty list gives a count of 0, so this is never
     * called and the modulo never divides by zero.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CarouselViewHolder)?.bind(items[position % items.size])
    }

    inner class CarouselViewHolder(
        private val binding: NpsTopCarouselItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: CampaignItem) {
            val img = item.iconUrl
            ImageLoader.loadImage(binding.npsTopCarouselIvCampaignImg, img, R.drawable.nps_thumb_null_60)

            binding.npsTopCarouselTvCampaignTitle.setText(item.title)

            // A non-empty rewardText is shown as given; a null or empty one falls back to the
            // amount formatted with its unit.
            val rewardStr: String = item.rewardText?.takeIf { it.isNotEmpty() }
                ?: OfferwallUtils.formatAmount(item.rewardAmount, item.rewardUnit, false)

            val rewardPrefix = item.prefixReward
            var reward = rewardStr
            // The prefix is added only when it is non-null and non-empty, so prefix "+" and reward
            // "100" show "+100".
            if(rewardPrefix != null && rewardPrefix.isNotEmpty())
                reward = "${rewardPrefix}${rewardStr}"

            // Non-breaking spaces stop the text view from wrapping the description at those
            // spaces.
            val desc = item.actionDesc.replace(" ", "\u00A0")
            binding.npsTopCarouselTvCampaignActionDesc.setText(desc)

            binding.npsTopCarouselTvCampaignReward.setText(reward)
            binding.npsTopCarouselTvCampaignReward.setTextColor(DialogFactory.dialogStyle)
            // The reward icon gets the same colour as the reward text.
            DrawableCompat.setTint(DrawableCompat.wrap(binding.npsTopCarouselIvCampaignRewardIcon.drawable), DialogFactory.dialogStyle)
            binding.npsTopCarouselTvCampaignActionDesc.requestLayout()

            val label = item.label
            // Holders are recycled, so every visibility is set on each bind. When the label is
            // null, hiding the tag container also hides the individual tags.
            if (label == null) {
                binding.npsTopCarouselLlTags.visibility = View.GONE
                binding.npsTopCarouselIvBadgeNew.visibility = View.GONE
            } else {
                binding.npsTopCarouselLlTags.visibility = View.VISIBLE

                binding.npsTopCarouselIvBadgeNew.visibility = if (label.isLbNew) View.VISIBLE else View.GONE
                binding.npsTopCarouselTvTagFirstCome.visibility = if (label.isLbLimit) View.VISIBLE else View.GONE
                binding.npsTopCarouselTvTagImmediately.visibility = if (label.isLbImmediate) View.VISIBLE else View.GONE
                binding.npsTopCarouselTvTagBonus.visibility = if (label.isLbBonus) View.VISIBLE else View.GONE
            }

            // The listener is replaced on each bind, so a tap always reports the item currently
            // shown.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }
    }
}
