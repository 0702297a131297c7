/*
 * Drives the stock and the waste pile and builds their views. Kinds 0 and 5 are click handlers
 * that both call runAction, which has only two branches: kind 0 draws from the stock, and every
 * other kind moves the waste's top card to a foundation. The factory kinds 1 and 6 create the
 * views and attach the shared drawStockClick and wasteClick instances from the companion. Through
 * those singletons, the factories and the handlers depend on each other. Both actions end with the
 * same win check and board refresh.
 */
package app.cards

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.andreyf.pasians.MainActivity
import com.andreyf.pasians.R
import ui.CardRules
import views.ViewExtensions

/**
 * Consolidated lambdas for the stock and waste views. [kind] selects the body.
 */
internal class SolitaireCallbacks(private val kind: Int) : Function1<Any?, Any?> {

    /**
     * Changes the game model for a tap, then shows the win dialog when Solitaire.isWon holds and
     * redraws the board through the current activity; both UI steps are skipped when
     * ActivityHolder has no activity.
     */
    fun runAction() {
        when (kind) {
            0 -> {
                val stock = Solitaire.stock
                val waste = Solitaire.waste
                if (stock.cards.size > 0) {
                    // Draws from the front of the stock list and turns the card face up before it
                    // joins the waste.
                    val card = stock.cards.removeAt(0)
                    card.faceUp = true
                    waste.add(card)
                } else {
                    // stock is empty: turn the waste over into a new stock
                    stock.cards = waste.toMutableList()
                    // Clearing only after toMutableList has copied the waste keeps the new stock
                    // intact; when both piles are empty, the stock simply stays empty.
                    waste.clear()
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
            }
            else -> {
                val waste = Solitaire.waste
                // break leaves only the loop, so the win check and the refresh below still run
                // after a successful move.
                run placed@{
                    // With an empty waste nothing moves, but the win check and the refresh still
                    // run.
                    if (waste.size > 0) {
                        val top = waste.last()
                        // placeCard is tried once per foundation; a successful move ends the loop
                        for (foundation in Solitaire.foundations) {
                            if (Solitaire.placeCard(top)) {
                                waste.remove(top)
                                break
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
                }
                ActivityHolder.activity?.let { host ->
                    CardRules.refreshBoard(host)
                }
            }
        }
    }

    /**
     * Kinds 1 and 6 return the newly built view; every other kind returns Unit.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> { run {
                    val view = p1 as View
                    runAction()
                }
            }
            1 -> { run {
                    val ctx = p1 as Context
                    val view = CardImageView(ctx, null)
                    view.setImageResource(R.drawable.card_back)
                    // A tap on this card-back view runs drawStockClick, which is kind 0 and so
                    // draws from the stock.
                    ViewExtensions.onClick(view, drawStockClick)
                    view
                }

            }
            2 -> { /* CardImageView init block: nothing to do */ }
            3 -> { /* PileSlotView init block: nothing to do */ }
            4 -> { /* PileView init block: nothing to do */ }
            5 -> { run {
                    val view = p1 as View
                    runAction()
                }
            }
            6 -> { run {
                    val ctx = p1 as Context
                    // Although held as pileViewFactory, this kind builds a SuitImageView with the
                    // slot image and wires its taps to the waste-to-foundation move.
                    val view = SuitImageView(ctx, null)
                    view.setImageResource(R.drawable.pile_slot)
                    ViewExtensions.onClick(view, wasteClick)
                    view
                }

            }
            else -> { /* SuitImageView init block: nothing to do */ }
        }
    }

    /**
     * Shared instances are created once. The factories reference drawStockClick and wasteClick, so
     * those must keep kinds 0 and 5 for invoke to reach runAction with the intended branch.
     */
    companion object {
        val cardBackFactory = SolitaireCallbacks(1)
        val cardViewNoOp = SolitaireCallbacks(2)
        val drawStockClick = SolitaireCallbacks(0)
        val emptyPileNoOp = SolitaireCallbacks(7)
        val pileNoOp = SolitaireCallbacks(3)
        val pileViewFactory = SolitaireCallbacks(6)
        val stackNoOp = SolitaireCallbacks(4)
        val wasteClick = SolitaireCallbacks(5)

    }
}
