package evlelix.coach.draw;

import evlelix.coach.draw.player.PlayerModel;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The registry of assets to support the content. **/
public class Library
{
	// these constants correspond to special indexes for the player table, each of which has defaults that
	// are supported by the library default graphics
	public static final int NEUTRAL = 0;
	public static final int PLAYER = 1;
	public static final int GOALKEEPER = 2;

	// map names to models for content
	private HashMap<String,ObjectModel> objectz = new HashMap<String,ObjectModel>();
	// map names to models for players
	private HashMap<String,PlayerModel> playerz = new HashMap<String,PlayerModel>();
	private ArrayList<PlayerModel> players = new ArrayList<PlayerModel>();

	// the player model to use for default players
	private PlayerModel defaultModel = new PlayerModel(new Atom(),new Atom());
	// the player model to use for goalkeepers
	private PlayerModel goalkeeperModel;
	// the player model to use for coaches
	private PlayerModel coachModel;



	public void player(Atom metadata,Atom graphics)
	{
		PlayerModel model = new PlayerModel(metadata,graphics);
		boolean defmodel = metadata.bool("default",false);

		// register allocation
		if ((playerz.size() == 0)||(defmodel))
		{
			defaultModel = model;
			// default user for goalkeeper & coach
			if (defmodel)
			{
				if (goalkeeperModel == null) goalkeeperModel = model;
				if (coachModel == null) coachModel = model;
			}
		}
		// override goalkeeper user
		if (metadata.bool("goalkeeper",false)) goalkeeperModel = model;
		// override coach user
		if (metadata.bool("coach",false)) coachModel = model;

		// registration
		playerz.put(model.name(),model);
		players.add(model);
	}



	public PlayerModel player(String name,int role)
	{
		PlayerModel model;
		if ((name != null)&&(name.length() > 0))
		{
			if ((model = playerz.get(name)) != null) return(model);
		}
		switch (role)
		{
			case NEUTRAL: return(coachModel == null ? defaultModel : coachModel);
			case GOALKEEPER: return(goalkeeperModel == null ? defaultModel : goalkeeperModel);
			case PLAYER: default: return(defaultModel);
		}
	}

	public List<PlayerModel> players(){ return(players); }



	public void objects(Atom structure)
	{
		for (Atom item : structure.items("sprite"))
		{
			objectz.put(item.string("name"),new ObjectModel(item));
		}
	}



	public ObjectModel object(String name)
	{
		ObjectModel model = objectz.get(name);

		return(model == null ? ObjectModel.fault : model);
	}
}
