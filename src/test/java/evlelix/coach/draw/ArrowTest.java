package evlelix.coach.draw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletix.Board;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.arrow.ArrowCreatorEx;
import evlelix.coach.draw.arrow.ArrowHeight;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.player.Player;
import evlelix.coach.draw.player.ShapeFactory;
import evlelix.coach.utils.PrograssBar;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.widget.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ArrowTest {

    static Board board;

    @BeforeAll
    public static void start() throws Exception {
        board = Board.start("korfball");
    }

    @AfterAll
    public static void close() throws Exception {
        board.close();
    }

    static List<Arrow> arrows(Plan plan) {
        List<Arrow> list = new ArrayList<>();
        for (Sketch sketch : plan.set().model().items()) {
            if (sketch instanceof Arrow) {
                list.add((Arrow) sketch);
            }
        }
        return list;
    }

    static String text(Vertex... points) {
        StringBuilder sb = new StringBuilder();
        for (Vertex v : points) {
            sb.append(v.x).append(',').append(v.y).append(' ');
        }
        return sb.toString();
    }

    /** A player in phase 1 moved to phase 2 along an arrow drawn with ArrowCreatorEx through three points. */
    static Player runAlongArrow(Plan plan, Vertex middle) {
        plan.erase(true);
        Vertex c = plan.field().bounds().middle();
        Player player = new Player(plan, ShapeFactory.instance("soccer"), new Vertex(c.x - 10, c.y), 0, 0, "7");
        plan.set().model().add(player);
        plan.addScene(null);
        player.move(new Vertex(12, 4), false);
        ArrowCreatorEx creator = new ArrowCreatorEx(plan, new Group(false), 131072 | 2);
        plan.tool(creator);
        for (Vertex v : new Vertex[] {player.getOrigin(0), middle, player.getOrigin(1), player.getOrigin(1)}) {
            creator.click(plan.set().view().pixel(v), false, false);
        }
        plan.tool(null);
        return player;
    }

    @Test
    public void arrowIsSavedAndLoadedWithItsPointsTypeColourHeightAndPhase() throws Exception {
        board.edt(() -> {
            Plan plan = board.plan();
            Vertex c = plan.field().bounds().middle();
            runAlongArrow(plan, new Vertex(c.x - 3, c.y + 5));
            Arrow before = arrows(plan).get(0);
            before.height(new ArrowHeight(1.0, 2.0, 32));
            String points = text(before.begin(), before.path().position(0.5, null, null), before.end());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            assertTrue(plan.save(out, true));
            plan.erase(true);
            assertEquals(0, plan.load(new ByteArrayInputStream(out.toByteArray()), false));
            Arrow after = arrows(plan).get(0);
            assertEquals(points, text(after.begin(), after.path().position(0.5, null, null), after.end()));
            assertEquals(131072 | 2, after.type());
            assertEquals(before.color(), after.color());
            assertEquals(before.height().code(), after.height().code());
            assertEquals(1, after.scene());
            return null;
        });
    }

    @Test
    public void animationMovesThePlayerAlongHisArrow(@TempDir Path folder) throws Exception {
        File gif = folder.resolve("run.gif").toFile();
        board.edt(() -> {
            Plan plan = board.plan();
            Vertex c = plan.field().bounds().middle();
            Vertex middle = new Vertex(c.x - 3, c.y + 5);
            Player player = runAlongArrow(plan, middle);
            Method path = Plan.class.getDeclaredMethod("getPath", OriginedSketch.class, int.class, double.class);
            path.setAccessible(true);
            Arrow way = (Arrow) path.invoke(plan, player, 0, 3.0);
            Vertex halfway = way.path().position(0.5, player.getOrigin(0), player.getOrigin(1));
            assertTrue(halfway.distance(Vertex.middle(player.getOrigin(0), player.getOrigin(1), 0.5)) > 2.0);
            plan.animate(gif, new PrograssBar(board.drawer.client()), 0, 0, 400, 300, true, true, 0, 0);
            return null;
        });
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        assertTrue(reader.getNumImages(true) > 2);
    }

    @Test
    public void phaseWithThePlayerHoldingTheBallBuildsIn3D() throws Exception {
        board.edt(() -> {
            Plan plan = board.plan();
            plan.erase(true);
            Vertex c = plan.field().bounds().middle();
            Player player = new Player(plan, ShapeFactory.instance("soccer"), new Vertex(c.x - 10, c.y), 0, 0, "7");
            plan.set().model().add(player);
            Ball ball = new Ball(plan, new Vertex(c.x - 10, c.y + 0.3));
            plan.set().model().add(ball);
            player.object(board.sport.string("standard_player"));
            int withBall = plan.model().item.size();
            ball.move(new Vertex(5, 5), true);
            assertNotEquals(withBall, plan.model().item.size());
            return null;
        });
    }
}
