package com.elnovio.room.workbench;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovio.room.workbench.whiteboard.model.CanvasTransform;
import com.elnovio.room.workbench.whiteboard.model.DrawElement;
import com.elnovio.room.workbench.whiteboard.model.PathDrawElement;
import com.elnovio.room.workbench.whiteboard.model.ShapeDrawElement;
import com.elnovio.room.workbench.whiteboard.model.SynchElementsModel;
import com.elnovio.room.workbench.whiteboard.model.TextDrawElement;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The board state members send each other: elements leave a board normalised to its size, travel
 * as JSON ("draw_info", "element_data") and land scaled to the receiving board, whatever its size.
 */
public class WhiteboardSyncModelTest {

    private static PathDrawElement stroke() {
        PathDrawElement p = new PathDrawElement();
        p.setToolType("pen");
        p.setId("p1");
        p.setUserId(7);
        p.setColor("#FF0000");
        p.setStrokeWidth(8);
        p.setPoints(new float[]{100, 200, 300, 400});
        return p;
    }

    @Test
    public void fullStateSentFromA400x800BoardLandsScaledOnA200x200Board() {
        SynchElementsModel state = new SynchElementsModel();
        state.setCanvasOffset(new float[]{40, 80});
        state.setCanvasScale(2f);
        state.addElement(stroke());
        ShapeDrawElement star = new ShapeDrawElement();
        star.setToolType("star");
        star.setStartX(0);
        star.setStartY(0);
        star.setEndX(400);
        star.setEndY(800);
        state.addElement(star);
        TextDrawElement text = new TextDrawElement();
        text.setToolType("text");
        text.setText("hi");
        text.setX(200);
        text.setY(400);
        text.setTextSize(40);
        state.addElement(text);

        String wire = JSON.toJSONString(state.gainNormalizationShape(400, 800));

        // parsed the way the workbench does: the model, then each element by its toolType
        SynchElementsModel received = JSON.parseObject(wire, SynchElementsModel.class);
        received.setElements(new java.util.ArrayList<>());
        JSONArray elements = JSON.parseObject(wire).getJSONArray("elements");
        for (int i = 0; i < elements.size(); i++) {
            String json = JSON.toJSONString(elements.get(i));
            String tool = JSON.parseObject(json, DrawElement.class).getToolType();
            received.addElement("text".equals(tool) ? JSON.parseObject(json, TextDrawElement.class)
                    : "pen".equals(tool) ? JSON.parseObject(json, PathDrawElement.class)
                    : JSON.parseObject(json, ShapeDrawElement.class));
        }
        SynchElementsModel here = received.gainDeNormalizationShape(200, 200);

        assertArrayEquals(new float[]{20, 20}, here.getCanvasOffset(), 0.001f);
        assertEquals(2f, here.getCanvasScale(), 0.001f);
        PathDrawElement p = (PathDrawElement) here.getElements().get(0);
        assertArrayEquals(new float[]{50, 50, 150, 100}, p.getPoints(), 0.001f);
        assertEquals(4f, p.getStrokeWidth(), 0.001f);
        assertEquals("#FF0000", p.getColor());
        assertEquals(7, p.getUserId());
        ShapeDrawElement s = (ShapeDrawElement) here.getElements().get(1);
        assertEquals(200f, s.getEndX(), 0.001f);
        assertEquals(200f, s.getEndY(), 0.001f);
        TextDrawElement t = (TextDrawElement) here.getElements().get(2);
        assertEquals("hi", t.getText());
        assertEquals(100f, t.getX(), 0.001f);
        assertEquals(20f, t.getTextSize(), 0.001f);
    }

    @Test
    public void normalisingLeavesTheSendersElementAndAnEmptyBoardUntouched() {
        PathDrawElement mine = stroke();
        mine.gainNormalizationShape(400, 800);
        assertArrayEquals(new float[]{100, 200, 300, 400}, mine.getPoints(), 0.001f);

        // a board not laid out yet (0 x 0) keeps the values as they are rather than dividing by zero
        assertArrayEquals(new float[]{100, 200, 300, 400}, mine.gainNormalizationShape(0, 0).getPoints(), 0.001f);

        CanvasTransform t = new CanvasTransform();
        t.setCanvasScale(0);
        assertEquals(1f, t.getCanvasScale(), 0.001f);
        JSONObject json = JSON.parseObject(JSON.toJSONString(t.gainNormalizationShape(100, 100)));
        assertTrue(json.containsKey("canvasOffset") && json.containsKey("canvasScale"));
    }
}
