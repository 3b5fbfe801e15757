package unnamed;

// receives the actions fired by menus and dialogs
public interface LevelCallback
{
	public void onAction(int id, Object data);
}
