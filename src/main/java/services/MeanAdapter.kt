/*
 * Feeds a RecyclerView one row per entry of AppState's shared server list. It never keeps its own
 * copy, so getItemCount and every bind read whatever list AppState holds at that moment. Each row
 * shows a round-cropped flag that Glide loads from the entry's title, then the English site name
 * (or the title), the ping in ms, and a tier icon chosen from the ping.
 */
package services

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.state.AppState
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valtavo.planet.R

/**
 * Lists AppState's current servers (none while it holds no list); a tap hands the row's index to
 * onPick. The list is read on every bind, so notifyDataSetChanged shows new pings.
 */
class MeanAdapter(
    private val context: Context,
    private val onPick: (Int) -> Unit
) : RecyclerView.Adapter<MeanAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: ImageView = ViewCompat.requireViewById(view, R.id.meanFlag)
        val name: TextView = ViewCompat.requireViewById(view, R.id.meanName)
        val ping: TextView = ViewCompat.requireViewById(view, R.id.meanPing)
        val tip: ImageView = ViewCompat.requireViewById(view, R.id.meanTip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_mean, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null list or a position past its end makes bind return before touching any view, so a
        // recycled row keeps what it showed before.
        val mean = AppState.getInstance().means?.getOrNull(position) ?: return
        Glide.with(context)
            .load(AppState.getInstance().getFlagResId(mean.casualEnTitle))
            .apply(RequestOptions.circleCropTransform())
            .into(holder.flag)
        holder.name.text = mean.siteNames?.en ?: mean.casualEnTitle
        // A missing ping counts as 1001, the last tier.
        val ping = mean.ping ?: 1001
        holder.ping.text = "${ping}ms"
        // Tiers are half-open ranges: 199 ms gets tip1, 200 gets tip2, 999 gets tip4, and both
        // 1000 and a missing ping (1001) get tip5.
        holder.tip.setImageResource(
            when {
                ping < 200 -> R.drawable.ic_service_def_tip1
                ping < 500 -> R.drawable.ic_service_def_tip2
                ping < 800 -> R.drawable.ic_service_def_tip3
                ping < 1000 -> R.drawable.ic_service_def_tip4
                else -> R.drawable.ic_service_def_tip5
            }
        )
        // The listener captures the position at bind time, so a tap reports the index as of the
        // row's last bind.
        holder.itemView.setOnClickListener { onPick(position) }
    }

    override fun getItemCount(): Int = AppState.getInstance().means?.size ?: 0
}
