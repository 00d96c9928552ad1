package evlelix.coach.draw.arrow;

/**
 * Double line with one solid side and one dashed side
 */
public class LineSolidDash extends LineDouble
{
    public LineSolidDash ()
    {
        rdash = 0.33;
    }

    @Override public int code ()
    {
        return 7;
    }
}
