package evlelix.coach.draw.field;

import evlelix.coach.draw.LengthButton;
import evlelix.coach.draw.Plan;
import evlelix.coach.draw.SizeIndicator;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;

public abstract class GateSizeControl extends Control {

    protected Plan plan;
    protected double gateWidth;
    protected double gateHeight;
    protected double zoom;
    protected double margin;
    protected SizeIndicator indicator;

    public GateSizeControl(Plan plan, Sprite.Context context, SizeIndicator indicator) {
        super(context);

        this.plan = plan;
        this.indicator = indicator;

        zoom = -1;
        margin = inch(0.1);
        buffered(true);

        gateWidth = 1;
        gateHeight = 1;
    }

    public boolean subpixel() { return true; }

    public abstract void save(double width, double height);

    /*------------------------------------------------------------------------*/
    /* interface methods                                                      */
    /*------------------------------------------------------------------------*/

    @Override
    public boolean click(Sprite.Vector from, Sprite.Click type) {
        if(this.zoom > 0) {
            double gateWidth = Math.abs(width()/2 - from.x)*2/this.zoom;
            double gateHeight = (height() - margin - from.y)/this.zoom;

            // snap to the nearest preset gate width
            double pickedGateWidth = gateWidth;
            double minDes = 10000;
            for(int i = 0; i < LengthButton.gateWidth.length; i++) {
                double des = Math.abs(gateWidth - LengthButton.gateWidth[i]);
                if(minDes > des) {
                    minDes = des;
                    pickedGateWidth = LengthButton.gateWidth[i];
                }
            }

            // snap to the nearest preset gate height
            double pickedGateHeight = gateHeight;
            minDes = 10000;
            for(int i = 0; i < LengthButton.gateHeight.length; i++) {
                double des = Math.abs(gateHeight - LengthButton.gateHeight[i]);
                if(minDes > des) {
                    minDes = des;
                    pickedGateHeight = LengthButton.gateHeight[i];
                }
            }

            // the gate size is changed
            if(Math.abs(pickedGateWidth - this.gateWidth) > 1e-3 || Math.abs(pickedGateHeight - this.gateHeight) > 1e-3) {
                this.gateWidth = pickedGateWidth;
                this.gateHeight = pickedGateHeight;

                // report the change
                indicator.set(this.gateWidth, this.gateHeight, SizeIndicator.Unit.FT, plan.texts().metric());
                save(this.gateWidth, this.gateHeight);

                invalidate();
            }
        }
        return true;
    }

    /**
     * Change the size shown by the gate widget
     */
    public void load(double gateWidth, double gateHeight) {
        this.gateWidth = gateWidth;
        this.gateHeight = gateHeight;

        indicator.set(gateWidth, gateHeight, SizeIndicator.Unit.FT, plan.texts().metric());

        invalidate();
    }

    /**
     * Draw the gate and the different gate size options
     */
    @Override
    public void draw(Canvas canvas, int width, int height) {

        if(width <= 20 || height <= 20) { // to ignore the zoom factor when the size is not ready
            this.zoom = -1;
            return;
        }

        // the gate is always at the center of the widget
        // fit the largest gate, 7.315 wide and 2.438 high
        double zoom1 = (width - 2*margin) / (7.315);
        double zoom2 = (height - 2*margin) / (2.438);

        this.zoom = (zoom1 < zoom2? zoom1 : zoom2);
        canvas.color(0x10FFFFFF); // faint white
        double xCenter = width/2;
        double yGround = height - 2*margin - zoom*(2.438);

        // draw the grid for different gate size options
        // vertical lines
        for(int i = LengthButton.gateWidth.length - 1; i >= 0; i--) {

            double hw = zoom*LengthButton.gateWidth[i]/2;

            canvas.line(xCenter - hw, yGround,
                        xCenter - hw, height - margin);

            canvas.line(xCenter + hw, yGround,
                        xCenter + hw, height - margin);
        }

        // horizontal lines
        for(int i = LengthButton.gateHeight.length - 1; i >= 0; i--) {

            double yh = height - margin - zoom*LengthButton.gateHeight[i];
            canvas.line(0, yh, width, yh);
        }

        // draw the gate frame in white
        double bottom = height - margin;
        double h = zoom*gateHeight;
        double hw = zoom*gateWidth/2;

        double top = bottom - h;
        double left = xCenter - hw;
        double right = xCenter + hw;

        // a solid frame with the size
        canvas.solid(0x30FFFFFF); // a translucent white for the main gate
        canvas.box(left, top, 2*hw, h);

        canvas.color(0xFFFFFF); // a white color for the main gate
        canvas.stroke(4); // the thickness of the gate outline
        // three lines indicating the goal; the 4th line is invisible as the bottom
        canvas.line(left, top, left, bottom);
        canvas.line(right, top, right, bottom);
        canvas.line(left, top, right, top);

        canvas.stroke(1);
        // draw lines indicating the size of the other gate options
        canvas.color(0x90FF0000); // a translucent red

        // the size of the smaller gate: 2 high and 3 wide
        bottom = height - margin;
        h = zoom*2;
        hw = zoom*3/2;
        top = bottom - h;
        left = xCenter - hw;
        right = xCenter + hw;

        canvas.line(left, top, left, bottom);
        canvas.line(right, top, right, bottom);
        canvas.line(left, top, right, top);

        // the size of the bigger gate: 2.44 high and 7.32 wide
        bottom = height - margin;
        h = zoom*(2.44);
        hw = zoom*(7.32)/2;
        top = bottom - h;
        left = xCenter - hw;
        right = xCenter + hw;

        canvas.line(left, top, left, bottom);
        canvas.line(right, top, right, bottom);
        canvas.line(left, top, right, top);
    }
}
