package evlelix.core.widget;

public class FileDialog {

}
