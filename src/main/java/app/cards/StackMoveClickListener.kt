/*
 * Handles a tap on a card in a tableau pile by trying to move that card and every card above it,
 * then checks for a win and redraws the board.
 */
package app.cards

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.andreyf.pasians.MainActivity
import com.andreyf.pasians.R
import ui.CardRules

/**
 * source supplies the pile index, and cardIndex must be a valid index into that pile, or the
 * lookup throws.
 */
internal class StackMoveClickListener(private val source: PileView,
                                      private val cardIndex: Int,) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val v = p1 as android.view.View
        val i = source.pileIndex
        val tab = Solitaire.tableau
        val pile = tab[i]
        run move@{
            if (pile.cards.size > 0) {
                if (pile.cards[cardIndex].faceUp) {
                    // The run spans cardIndex to the top, e.g. a pile of five cards with cardIndex
                    // 2 gives indices 2 to 4.
                    val run_ = pile.cards.subList(cardIndex, pile.cards.lastIndex + 1)
                    // A single card is offered to the foundations through placeCard. A longer run
                    // is copied to the first empty pile only when no tableau pile accepts it.
                    // Returning from move skips the removal.
                    if (run_.size != 1) {
                        // move to another tableau pile, else to the first empty one
                        if (!tab.any { t -> t.accepts(run_) }) {
                            val emptyPile = tab.firstOrNull { t -> t.cards.size == 0 } ?: return@move
                            emptyPile.cards.addAll(run_)
                        }
                    } else if (!Solitaire.placeCard(run_.first())) {
                        return@move
                    }
                    // The range is fixed before the loop, so it runs size minus cardIndex times,
                    // each time removing the element now at cardIndex; the new top card is then
                    // turned face up.
                    for (i in cardIndex..pile.cards.lastIndex) pile.cards.removeAt(cardIndex)
                    if (pile.cards.size > 0) pile.cards.last().faceUp = true
                }
            }
        }
        if (Solitaire.isWon()) {
            val act = ActivityHolder.activity
            if (act != null) {
                val main = act as MainActivity
                val builder = AlertDialog.Builder(main)
                builder.setTitle(main.getString(R.string.win_title))
                builder.setMessage(main.getString(R.string.win_message))
                builder.setPositiveButton(main.getString(R.string.new_game), NewGameListener(main))
                builder.setNegativeButton(main.getString(R.string.cancel), CancelListener())
                builder.create().show()
            }
        }

        ActivityHolder.activity?.let { host ->
            CardRules.refreshBoard(host)
        }
        return Unit
    }
}
