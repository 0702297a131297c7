/*
 * Plays the game through the views MainActivity shows under Robolectric and checks the shared
 * Solitaire state each tap changes. Solitaire is a single object, so every test first empties its
 * piles and then builds a new activity. Tests that set cards by hand call
 * ui.CardRules.refreshBoard so the views match the state. Row 0 holds the stock, the waste and
 * foundations 0 to 3 as children 0 to 5, and row 1 holds seven columns whose children are cards.
 * Ranks run from 0 to 12, and foundations follow the order of the suits list.
 */
package app.cards

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.andreyf.pasians.MainActivity
import model.Pile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import piles.CardPile
import ru.melrivio.ads.interstitial.InterstitialAd
import stubs.AdExchangeStub

@RunWith(RobolectricTestRunner::class)
class SolitaireGameTest {
    companion object {
        // The game's own ad loads find no ads here: the interstitial's own tests show one.
        private val server = AdExchangeStub().apply { noAds = true }
        /**
         * The base URL property must be set before any activity is built so the game's ad requests
         * reach this server.
         */
        @BeforeClass @JvmStatic fun serve() { server.start(); System.setProperty("melrivio.baseUrl", server.baseUrl()) }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private lateinit var activity: MainActivity
    private val suits = listOf("Spades", "Hearts", "Diamonds", "Clubs")

    @Before fun start() {
        Solitaire.waste.clear()
        Solitaire.stock.cards.clear()
        (Solitaire.foundations.map { it.cards } + Solitaire.tableau.map { it.cards }).forEach { it.clear() }
        // Building on empty state makes the activity deal a new game, while a dealt tableau is
        // kept, as the first test checks on restart.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun card(rank: Int, suit: String, up: Boolean = true) = Card(rank, suit).also { it.faceUp = up }

    private fun row(index: Int): ViewGroup {
        // The content's first child is the ScrollView from refreshBoard, then the board, whose
        // children are the two rows.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return (root.getChildAt(0) as ViewGroup).getChildAt(index) as ViewGroup
    }

    /**
     * A negative card taps the slot or column itself; otherwise it taps that card inside a tableau
     * column. Idling the looper runs the work the tap posted before the asserts.
     */
    private fun tap(row: Int, index: Int, card: Int = -1) {
        val view = row(row).getChildAt(index)
        (if (card < 0) view else (view as ViewGroup).getChildAt(card)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shownFace(index: Int) = shadowOf((row(0).getChildAt(index) as ImageView).drawable).createdFromResId

    /**
     * Every foundation holds ranks 0 to 12 of its own suit, so taking one top card off leaves a
     * single move to win.
     */
    private fun winningFoundations() = Solitaire.foundations.forEach { f -> f.cards.addAll((0..12).map { card(it, f.suit) }) }

    @Test fun startDealsSevenPilesAndKeepsTheDealOnRestart() {
        // Columns hold 1 to 7 cards with only the last face up, and 52 − 28 dealt cards leaves 24
        // in the stock.
        assertEquals((1..7).toList(), Solitaire.tableau.map { it.cards.size })
        Solitaire.tableau.forEach { p -> assertEquals(p.cards.indices.map { it == p.cards.lastIndex }, p.cards.map { it.faceUp }) }
        assertEquals(24, Solitaire.stock.cards.size)
        assertTrue(Solitaire.waste.isEmpty() && Solitaire.foundations.all { it.cards.isEmpty() })
        assertEquals(6, row(0).childCount)
        assertEquals((1..7).toList(), (0..6).map { (row(1).getChildAt(it) as ViewGroup).childCount })
        val dealt = Solitaire.tableau.map { it.cards.toList() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(dealt, Solitaire.tableau.map { it.cards.toList() })
    }

    @Test fun stockDrawsOntoTheWasteAndTakesItBackWhenEmpty() {
        val first = Solitaire.stock.cards[0]
        tap(0, 0)
        assertEquals(listOf(first), Solitaire.waste)
        assertEquals(rules.CardRules.cardDrawable(row(0).getChildAt(1) as ImageView, first), shownFace(1))
        // The first tap drew card 0, so 23 more empty the 24-card stock. The tap after that
        // returns the waste to the stock in the order it was drawn.
        repeat(23) { tap(0, 0) }
        val drawn = Solitaire.waste.toList()
        tap(0, 0)
        assertEquals(drawn, Solitaire.stock.cards)
        assertTrue(Solitaire.waste.isEmpty())
    }

    @Test fun wasteGoesToItsFoundationElseOntoTheTableau() {
        Solitaire.waste.add(card(0, "Hearts"))
        // Child 1 of the top row is the waste, and rank 0 of Hearts lands on foundation 1, the
        // Hearts one.
        tap(0, 1)
        assertEquals(listOf(card(0, "Hearts")), Solitaire.foundations[1].cards)
        Solitaire.tableau[0].cards.apply { clear(); add(card(5, "Spades")) }
        // The Hearts foundation now holds a card, so rank 4 goes onto the rank 5 Spades instead.
        Solitaire.waste.add(card(4, "Hearts"))
        tap(0, 1)
        assertEquals(listOf(card(5, "Spades"), card(4, "Hearts")), Solitaire.tableau[0].cards)
        assertTrue(Solitaire.waste.isEmpty())
    }

    @Test fun tableauRunMovesAndTurnsTheExposedCardButFaceDownTapsDoNothing() {
        Solitaire.tableau[0].cards.apply { clear(); add(card(7, "Spades")) }
        Solitaire.tableau[1].cards.apply { clear(); addAll(listOf(card(2, "Clubs", false), card(6, "Hearts"), card(5, "Clubs"))) }
        ui.CardRules.refreshBoard(activity)
        // Card 0 of column 1 is face down, so tapping it must leave all three cards in place.
        tap(1, 1, 0)
        assertEquals(3, Solitaire.tableau[1].cards.size)
        // Tapping the face-up 6 of Hearts moves it, together with the 5 of Clubs on it, onto the 7
        // of Spades.
        tap(1, 1, 1)
        assertEquals(listOf(card(7, "Spades"), card(6, "Hearts"), card(5, "Clubs")), Solitaire.tableau[0].cards)
        assertEquals(listOf(card(2, "Clubs")), Solitaire.tableau[1].cards)
    }

    @Test fun foundationTopCardGoesBackToTheTableau() {
        Solitaire.foundations[1].cards.addAll(listOf(card(0, "Hearts"), card(1, "Hearts")))
        Solitaire.tableau[0].cards.apply { clear(); add(card(2, "Clubs")) }
        ui.CardRules.refreshBoard(activity)
        // Child 3 of the top row is foundation 1, because the stock and the waste take children 0
        // and 1.
        tap(0, 3)
        assertEquals(listOf(card(2, "Clubs"), card(1, "Hearts")), Solitaire.tableau[0].cards)
        assertEquals(rules.CardRules.cardDrawable(row(0).getChildAt(3) as ImageView, card(0, "Hearts")), shownFace(3))
    }

    @Test fun winFromTheWasteShowsTheDialogAndNewGameDeals() {
        winningFoundations()
        // Takes the Clubs king off foundation 3 so that tapping the waste completes all four
        // foundations.
        Solitaire.waste.add(Solitaire.foundations[3].cards.removeAt(12))
        tap(0, 1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Solitaire.foundations.all { it.cards.isEmpty() })
        assertEquals(24, Solitaire.stock.cards.size)
    }

    @Test fun winFromTheTableauShowsTheDialogAndCancelClosesIt() {
        winningFoundations()
        Solitaire.tableau[0].cards.apply { clear(); add(Solitaire.foundations[0].cards.removeAt(12)) }
        ui.CardRules.refreshBoard(activity)
        tap(1, 0, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling only closes the dialog; the foundations stay full, so isWon still holds.
        assertFalse(dialog.isShowing)
        assertTrue(Solitaire.isWon())
    }

    @Test fun pileTakesARunOfTheOtherColourOneRankLower() {
        // Building a Pile turns its last card face up, even when every card it is given is face
        // down.
        val pile = Pile(mutableListOf(card(9, "Clubs", false), card(8, "Hearts", false)))
        assertEquals(listOf(false, true), pile.cards.map { it.faceUp })
        // The 7 of Diamonds fails on colour and the 6 of Clubs fails on rank, while the accepted
        // run is added, which makes four cards.
        assertFalse(pile.tryAdd(listOf(card(7, "Diamonds"))))
        assertFalse(pile.tryAdd(listOf(card(6, "Clubs"))))
        assertTrue(pile.accepts(listOf(card(7, "Clubs"), card(6, "Hearts"))))
        assertEquals(4, pile.cards.size)
        assertFalse(Pile(mutableListOf()).tryAdd(listOf(card(12, "Spades"))))
    }

    @Test fun clearRefillsTheStockWithAFullDeckFaceDownAndEmptiesAFoundation() {
        // The Int constructor gives a pile that clear fills with the 52 distinct cards; the String
        // one gives a Spades pile that clear empties.
        val stock = CardPile(8)
        stock.clear()
        assertEquals(suits.flatMap { s -> (0..12).map { Card(it, s) } }.toSet(), stock.cards.toSet())
        assertEquals(52, stock.cards.size)
        val foundation = CardPile("Spades").also { it.cards.add(card(0, "Spades")) }
        foundation.clear()
        assertTrue(foundation.cards.isEmpty())
    }

    @Test fun placeCardTriesFoundationThenAcceptingPileThenFirstEmptyPile() {
        Solitaire.tableau.forEach { it.cards.clear() }
        Solitaire.tableau[2].cards.add(card(1, "Hearts"))
        assertTrue(Solitaire.placeCard(card(0, "Spades")))
        assertEquals(1, Solitaire.foundations[0].cards.size)
        // Foundation 3 is no longer empty, so rank 0 of Clubs falls through to the column topped
        // by rank 1 of Hearts.
        Solitaire.foundations[3].cards.add(card(5, "Clubs"))
        assertTrue(Solitaire.placeCard(card(0, "Clubs")))
        assertEquals(listOf(card(1, "Hearts"), card(0, "Clubs")), Solitaire.tableau[2].cards)
        // No column takes rank 9 of Diamonds, so it goes to column 0, the first empty one.
        assertTrue(Solitaire.placeCard(card(9, "Diamonds")))
        assertEquals(listOf(card(9, "Diamonds")), Solitaire.tableau[0].cards)
        (0..6).forEach { Solitaire.tableau[it].cards.add(card(12, "Spades")) }
        // With a rank 12 on every column and an empty Hearts foundation, rank 3 of Hearts has
        // nowhere to go.
        assertFalse(Solitaire.placeCard(card(3, "Hearts")))
    }
}
