/*
 * Lists feedback type names in a RecyclerView and reports which row was tapped. Each row is
 * inflated from item_feedback_type and shows its name in typeName. A click calls onPick with the
 * position that was bound to the row.
 */
package feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.valtavo.planet.R

/**
 * One row a feedback type; a tap hands the row's position to onPick.
 */
class FeedbackTypeAdapter(
    private val context: Context,
    private val list: List<String>,
    private val onPick: (Int) -> Unit
) : RecyclerView.Adapter<FeedbackTypeAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws when the row layout lacks typeName, so name is never null.
         */
        val name: TextView = ViewCompat.requireViewById(view, R.id.typeName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_feedback_type, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = list[position]
        holder.itemView.setOnClickListener { onPick(position) }
    }

    override fun getItemCount(): Int = list.size
}
