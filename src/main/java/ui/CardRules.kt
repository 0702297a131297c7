/*
 * Builds a fresh view tree from the Solitaire state and sets it as the activity's whole content,
 * so refreshBoard must run again after any state change to show it. The top row holds the stock as
 * a card back, the waste's top card and four foundation slots. Below it, seven PileView columns
 * are sized for the tallest possible pile inside a ScrollView. Sizes and card images come from
 * rules.CardRules, a different object with the same simple name.
 */
package ui

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import app.cards.MixedCallbacks
import app.cards.PileSlotView
import app.cards.PileView
import app.cards.Solitaire
import app.cards.SolitaireCallbacks
import com.andreyf.pasians.MainActivity

/**
 * Builds the board: stock, waste and four foundations on top, the seven tableau piles below.
 */
object CardRules {
    /** Cards a tableau pile can hold at most: six face down and a run of thirteen. */
    private const val MAX_PILE_CARDS = 19
    private const val MARGIN_DP = 6
    /**
     * Vertical step in dp between stacked cards, used only to size the tableau columns.
     */
    private const val CARD_OFFSET_DP = 25

    @JvmStatic
    fun margin(activity: MainActivity): Int = rules.CardRules.dpToPx(activity, MARGIN_DP)

    /** Replaces the activity's content with a new board made from the game state. */
    @JvmStatic
    fun refreshBoard(activity: Activity) {
        // Any activity other than MainActivity fails this cast before anything is built.
        val margin = margin(activity as MainActivity)
        val width = rules.CardRules.cardWidth(activity)
        val height = rules.CardRules.cardHeight(activity)
        val board = LinearLayout(activity)
        board.orientation = LinearLayout.VERTICAL
        val top = LinearLayout(activity)
        val stock = SolitaireCallbacks.cardBackFactory(activity) as View
        top.addView(stock, cardParams(width, height, margin))
        val waste = SolitaireCallbacks.pileViewFactory(activity) as ImageView
        // An empty waste leaves the view without an image.
        Solitaire.waste.lastOrNull()?.let { waste.setImageResource(rules.CardRules.cardDrawable(waste, it)) }
        top.addView(waste, cardParams(width, height, margin))
        for (index in 0..3) {
            val slot = PileSlotView(activity, index)
            Solitaire.foundations[index].cards.lastOrNull()?.let { slot.setImageResource(rules.CardRules.cardDrawable(slot, it)) }
            top.addView(slot, cardParams(width, height, margin))
        }
        board.addView(top, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val tableau = LinearLayout(activity)
        val tableauParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        MixedCallbacks(1, activity).invoke(tableauParams)
        // One full card plus 18 steps: if a card were 200 px tall and 25 dp were 50 px, a column
        // would be 200 + 50 × 18 = 1100 px.
        val pileHeight = height + rules.CardRules.dpToPx(activity, CARD_OFFSET_DP) * (MAX_PILE_CARDS - 1)
        for (index in 0..6) {
            tableau.addView(PileView(activity, index), cardParams(width, pileHeight, margin))
        }
        board.addView(tableau, tableauParams)
        val root = ScrollView(activity)
        root.addView(board)
        activity.setContentView(root)
    }

    /**
     * Each view gets a fixed size, the full margin on its left and half of it on top, so a 12 px
     * margin gives 12 and 6.
     */
    private fun cardParams(width: Int, height: Int, margin: Int): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(width, height)
        params.leftMargin = margin
        params.topMargin = margin / 2
        return params
    }
}
