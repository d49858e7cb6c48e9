/*
 * Shows a two-section list of apps: a block of hot games at the top, followed by the regular
 * games. Both sections are backed by lists the adapter owns and refills through setData. Positions
 * below hotItemCount map to hotGames and the rest are shifted into games, and getItemViewType and
 * onBindViewHolder both rely on that split. In normal mode a row click goes to the item listener.
 * In batch mode each row's counter writes into amounts, keyed by gameLib, which every bind reads
 * back.
 */
package ui.addgame

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bravorio.version.AppInfo
import com.bravorio.version.R

@SuppressLint("NotifyDataSetChanged")
class AddGameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var recyclerView: RecyclerView? = null
    /**
     * Receives the adapter position, so for a regular game it still includes the hot-section
     * offset rather than being an index into games.
     */
    private var onItemClickListener: ((pos: Int, itemData: AppInfo) -> Unit)? = null

    // When true the list reports no items
    var hidden: Boolean = false

    val games = ArrayList<AppInfo>()
    val hotGames = ArrayList<AppInfo>()

    companion object {
        const val ITEM_HOT_GAME = 0
        const val ITEM_GAME = 1
        const val SPAN_CNT = 1
    }

    var batchMode = false
        private set

    /**
     * Per-game counts from batch mode, keyed by gameLib; setData does not clear them.
     */
    val amounts = mutableMapOf<String, Int>()

    /**
     * Rows taken by the hot section, as a ceiling division by SPAN_CNT: with SPAN_CNT 1 and 3 hot
     * games it is 3, and with a span of 2 it would be 2.
     */
    val hotItemCount: Int
        get() = if (hotGames.size % SPAN_CNT == 0) hotGames.size / SPAN_CNT else hotGames.size / SPAN_CNT + 1


    /**
     * With 2 hot games and 5 games this returns 7; changing hidden notifies nothing by itself, so
     * a refresh has to follow.
     */
    override fun getItemCount(): Int = if (hidden) 0 else games.size + hotItemCount

    override fun getItemViewType(position: Int): Int {
        return if (position < hotItemCount) ITEM_HOT_GAME else ITEM_GAME
    }

    /**
     * Null lists count as empty; the contents are copied into the adapter's own lists before the
     * whole list is redrawn.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<AppInfo>?, hotGamesData: List<AppInfo>?) {
        games.clear()
        data?.let { d -> games.addAll(d) }
        hotGames.clear()
        hotGamesData?.let { d -> hotGames.addAll(d) }
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == ITEM_HOT_GAME) {
            HotGameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_game_list_item, parent, false))

        } else {
            GameViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_game_list_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GameViewHolder) {
            // Skips the hot section: with 2 hot games, position 4 binds games[2].
            val game = games[position - hotItemCount]
            holder.setBatchMode(batchMode)
            // Restores the stored count, or 0, because a recycled holder may still show another
            // game's count.
            holder.batchAddingView.amount = amounts[game.gameLib] ?: 0
            if (!batchMode) {
                holder.itemView.setOnClickListener { onGameClick(position, game, it) }
            } else {
                holder.setClickListener { onGameAmountClick(game, holder, it) }
            }
            // Passes the index within games and whether a hot section exists, which drive the
            // holder's headers.
            holder.bind(game, position - hotItemCount, games, hotGames.isNotEmpty())

        } else if (holder is HotGameViewHolder) {
            val game = hotGames[position]
            holder.setBatchMode(batchMode)
            holder.batchAddingView.amount = amounts[game.gameLib] ?: 0
            if (!batchMode) {
                holder.itemView.setOnClickListener { onHotGameClick(position, game, it) }
            } else {
                holder.setClickListener { onHotGameAmountClick(game, holder, it) }
            }
            holder.bind(game, position, hotGames)
        }
    }

    private fun onGameClick(position: Int, data: AppInfo, view: View) {
        this.onItemClickListener?.invoke(position, data)
    }

    private fun onGameAmountClick(data: AppInfo, holder: RecyclerView.ViewHolder, view: View) {
        amounts[data.gameLib] = (holder as GameViewHolder).batchAddingView.amount
    }

    private fun onHotGameClick(position: Int, data: AppInfo, view: View) {
        this.onItemClickListener?.invoke(position, data)
    }

    private fun onHotGameAmountClick(data: AppInfo, holder: RecyclerView.ViewHolder, view: View) {
        amounts[data.gameLib] = (holder as HotGameViewHolder).batchAddingView.amount
    }

    fun setOnItemClickListener(listener: ((pos: Int, data: AppInfo) -> Unit)?) {
        this.onItemClickListener = listener
    }
}
