/*
 * Shows one Category as a selectable tile and toggles its selection on tap. bind copies the
 * model's selected flag onto the row, name and icon views so all three show the same selected
 * state. It then installs a click listener that checks the selection count before flipping the
 * flag.
 */
package com.teldania.rewards.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.teldania.rewards.R
import com.teldania.rewards.bean.Category

class CategoryViewHolder(itemView: View) : BaseViewHolder(itemView) {

    val nameView: TextView
    val iconView: ImageView

    init {
        nameView = itemView.findViewById(R.id.name_categary)
        iconView = itemView.findViewById(R.id.icon_categary)
    }

    override fun bind(data: Any?) {
        val category = data as Category
        iconView.setBackgroundResource(category.iconRes)
        nameView.text = category.name
        itemView.isSelected = category.selected
        nameView.isSelected = category.selected
        iconView.isSelected = category.selected

        // The listener captures this bind's category, so a recycled holder gets a fresh listener
        // on every bind.
        itemView.setOnClickListener {
            val selected = !category.selected
            // Counts selections across the shared Category.categories list, not only the rows shown,
            // before this click is applied.
            val count = Category.categories.count { it.selected }
            // At most 3 categories may be selected at the same time
            val afterSelectedCount = if (selected) count + 1 else count - 1
            // Example: with 3 already selected, selecting a fourth gives 4 and shows the toast;
            // deselecting one of 3 gives 2 and is applied.
            if (afterSelectedCount > 3) {
                Toast.makeText(itemView.context, "Choose up to 3 categories that you like", Toast.LENGTH_SHORT).show()
            } else {
                category.selected = selected
                itemView.isSelected = selected
                nameView.isSelected = selected
                iconView.isSelected = selected
            }
        }
    }
}
