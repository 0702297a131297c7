/*
 * Packs many small one-argument callbacks into a single Function1 class. The constructor's kind
 * picks which body invoke runs, and captured holds the one value that body closes over. That
 * value's runtime type must match the kind, or the cast throws ClassCastException. Kind 0 reacts
 * to a tap on a foundation slot, kind 1 adjusts layout params, and kinds 2 to 5 are text and
 * exception helpers. Kinds 6 to 10 build or describe kotlinx.serialization descriptors through
 * buildDescriptor and describeElement, and any other kind returns captured as a serializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.cards

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.andreyf.pasians.MainActivity
import com.andreyf.pasians.R
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.TripleSerializer
import ui.CardRules

/**
 * Consolidated lambdas with captured state. [kind] selects the body.
 * Some bodies cast to internal classes of kotlinx.serialization.
 */
internal class MixedCallbacks(private val kind: Int,
                              private val captured: Any?,) : Function1<Any?, Any?> {

    /**
     * Fills a class descriptor builder for kinds 6 and 8, and through the else branch for kind 10;
     * each branch reads elements or annotations from the serializer held in captured.
     */
    private fun buildDescriptor(builder: ClassSerialDescriptorBuilder) {
        when (kind) {
            6 -> { run {
                    builder.element("type", String.serializer().descriptor)
                    val serializer = captured as PolymorphicSerializer<*>
                    // The value element gets a contextual descriptor named after the base class,
                    // e.g. a base class Card gives kotlinx.serialization.Polymorphic<Card>, and a
                    // null simpleName is printed as null.
                    builder.element("value", buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">", SerialKind.CONTEXTUAL))
                    builder.annotations = serializer.descriptor.annotations
                }

            }
            8 -> { run {
                    // An object has no elements, so only its annotations are copied onto the
                    // builder.
                    builder.annotations = (captured as ObjectSerializer<*>).descriptor.annotations
                }

            }
            else -> {
                // Reuses the triple serializer's own element descriptors at indices 0, 1 and 2
                // under the names first, second and third.
                val serializer = captured as TripleSerializer<*, *, *>
                builder.element("first", serializer.descriptor.getElementDescriptor(0))
                builder.element("second", serializer.descriptor.getElementDescriptor(1))
                builder.element("third", serializer.descriptor.getElementDescriptor(2))
            }
        }
    }

    /**
     * Renders one element as name, colon and serial name, e.g. index 0 named rank with serial name
     * kotlin.Int gives rank: kotlin.Int; kind 7 reads a SerialDescriptorImpl and every other kind
     * a PluginGeneratedSerialDescriptor.
     */
    private fun describeElement(index: Int): String {
        return when (kind) {
            7 -> { run {
                        val descriptor = captured as SerialDescriptorImpl
                        descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
                    }
                }
            else -> {
                val descriptor = captured as PluginGeneratedSerialDescriptor
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
        }
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> { run {
                    val view = p1 as View
                    // captured is the tapped slot; its pileIndex picks the foundation whose top
                    // card is offered to placeCard, and the card leaves that pile only when
                    // placeCard returns true.
                    val pileIndex = (captured as PileSlotView).pileIndex
                    val pile = Solitaire.foundations[pileIndex]
                    if (pile.cards.size > 0) {
                    val top = pile.cards.last()
                    if (Solitaire.placeCard(top)) pile.cards.remove(top)
                    }
                    // The win check and the board refresh run whether or not a card moved, and
                    // both UI steps are skipped when ActivityHolder has no activity.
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
                    Unit
                }
            }
            1 -> { run {
                    val params = p1 as LinearLayout.LayoutParams
                    // Integer division halves the margin, so a margin of 15 gives a top margin of
                    // 7; the block ends in an assignment and so returns Unit.
                    params.topMargin = CardRules.margin((captured as MainActivity)) / 2
                }
            }
            // Compares by identity so that a collection containing itself prints a placeholder
            // instead of recursing without end; a null element prints as null.
            2 -> { (p1 === captured).let { if (it) "(this Collection)" else p1.toString() } }
            3 -> { run {
                    // Prefixes captured to each line it is given, e.g. a prefix of > turns abc
                    // into >abc.
                    val line = p1 as String
                    (captured as String) + line
                }
            }
            4 -> { run {
                    // The range is inclusive, so last + 1 is the exclusive end: 2..4 yields three
                    // characters, and an empty range such as 3..2 yields an empty string.
                    val it = p1 as IntRange
                    (captured as CharSequence).subSequence(it.first, it.last + 1).toString()
                }

            }
            5 -> { run {
                    // Keeps the copy built by the captured function only when its message equals
                    // the original's message or the original's toString; a mismatched message or
                    // any throw from the function gives null.
                    val e = p1 as Throwable
                    @Suppress("UNCHECKED_CAST")
                    val body = captured as (Throwable) -> Throwable
                    try {
                        val result = body(e)
                        if (e.message == result.message || result.message == e.toString()) result else null
                    } catch (t: Throwable) {
                        null
                    }
                }
            }
            // Kinds 6, 8 and 10 all delegate to buildDescriptor, which branches on kind again to
            // choose the serializer type.
            6 -> { run {
                    buildDescriptor(p1 as ClassSerialDescriptorBuilder)
                }

            }
            // Kinds 7 and 9 pass the element index to describeElement; p1 may be any Number and is
            // narrowed with toInt.
            7 -> { run {
                    describeElement((p1 as Number).toInt())
                }

            }
            8 -> { run {
                    buildDescriptor(p1 as ClassSerialDescriptorBuilder)
                }

            }
            9 -> { run {
                    describeElement((p1 as Number).toInt())
                }

            }
            10 -> { run {
                    buildDescriptor(p1 as ClassSerialDescriptorBuilder)
                }

            }
            else -> /* (it: List) -> serializer */ captured as KSerializer<*>
        }
    }
}
