/*
 * Checks AssistantAction's describe text, the round trip through listToJson and listFromJson, and
 * how leniently listFromJson reads types and shapes.
 */
package com.tordabex.data

import com.tordabex.data.AssistantAction.Type
import org.junit.Assert.assertEquals
import org.junit.Test

class AssistantActionTest {
    @Test
    fun describeTapWithAndWithoutCoordinates() {
        assertEquals("点击: 540,1200", AssistantAction(Type.TAP, extra = "540,1200").describe())
        // A TAP with no extra gets a note asking for coordinates instead of a position.
        assertEquals("点击（需补坐标）", AssistantAction(Type.TAP).describe())
    }

    @Test
    fun listJsonRoundTripKeepsStepsInOrder() {
        val steps = listOf(
            AssistantAction(Type.OPEN_APP, target = "微信"),
            AssistantAction(Type.WAIT, extra = "2000"),
            AssistantAction(Type.INPUT_TEXT, extra = "你好")
        )
        val back = AssistantAction.listFromJson(AssistantAction.listToJson(steps), "cmd")
        // listFromJson stamps its second argument onto every step as rawText, so each expected
        // step is copied with rawText = "cmd".
        assertEquals(steps.map { it.copy(rawText = "cmd") }, back)
    }

    @Test
    fun bareObjectIsOneStepAndTypeNamesAreMappedLeniently() {
        // A single object not wrapped in a list still gives one step, and lowercase "tap" maps to
        // TAP.
        assertEquals(listOf(AssistantAction(Type.TAP, extra = "1,2", rawText = "r")),
            AssistantAction.listFromJson("""{"type":"tap","extra":"1,2"}""", "r"))
        // An unrecognised type name becomes UNKNOWN rather than failing.
        assertEquals(Type.UNKNOWN, AssistantAction.listFromJson("""{"type":"dance"}""").single().type)
    }
}
