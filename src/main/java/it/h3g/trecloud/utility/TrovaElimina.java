/*
 * Removes one song from an in-memory library that holds it in three places: album containers,
 * artist containers and a flat song list. seekNDestroy searches the albums whose ALBUM name
 * matches and the artists whose AUTHOR matches, ignoring case, for a song with the same URL. It
 * removes the song from the first container that holds it and drops that container if it is left
 * empty. It then removes the object from the song list. All three lists are changed in place.
 */
package it.h3g.trecloud.utility;

import com.peldatra.libreria.utilita.MyDebugger;

import it.h3g.trecloud.oggetto.Oggetto;

import java.util.LinkedList;

public class TrovaElimina {
	private static TrovaElimina instance;
	
	/**
	 * Created on the first call and reused after that.
	 */
	public static TrovaElimina getInstance(){
		if(instance == null)
			instance = new TrovaElimina();
		return instance;
	}

	public void seekNDestroy(Oggetto obj, LinkedList<Oggetto> lista_canzoni, LinkedList<Oggetto> lista_album, LinkedList<Oggetto> lista_artisti) {
		MyDebugger.print("RIMUOVO CANZONE, TITOLO: "+obj.get(Id.TITLE)+" AUTORE: "+obj.get(Id.AUTHOR)+" ALBUM "+obj.get(Id.ALBUM));
		boolean removed = false;
		
		for(int i=0;i<lista_album.size();i++){			
			MyDebugger.print("SIZE LISTA ALBUM: "+lista_album.get(i).getListaCanzoni().size());			
			if(lista_album.get(i).get(Id.ALBUM).equalsIgnoreCase(obj.get(Id.ALBUM))){			
		
				int numeroCanzoni = lista_album.get(i).getListaCanzoni().size();					
		
				// The bound is read once, before the loop. This only works because the loop breaks
				// right after removing a song, before the shrinking list can be indexed again.
				for(int f = 0; f<numeroCanzoni; f++)				
					if(lista_album.get(i).getListaCanzoni().get(f).get(Id.URL).equalsIgnoreCase(obj.get(Id.URL))){					
		
						MyDebugger.print("Trovata canzone da rimovere: "+lista_album.get(i).getListaCanzoni().getFirst().get(Id.TITLE));							
						lista_album.get(i).getListaCanzoni().remove(f);							
		
						if(lista_album.get(i).getListaCanzoni().size()==0){							
							MyDebugger.print("CONTENITORE ALBUM VUOTO, LO RIMUOVO");								
							lista_album.remove(i);							
						}							
		
						removed= true;							
						break;					
		
					}				
		
				// Stops once the song is removed. An album with the matching name but without this
				// URL lets the search go on to the next album with the same name.
				if(removed){							
					removed=false;						
					break;					
				}			
		
			}		
		
		}	
		
		boolean remove_complete = false;		
		for(int i=0;i<lista_artisti.size();i++)	{		
			
				MyDebugger.print("SIZE LISTA ARTISTA: "+lista_artisti.get(i).getListaCanzoni().size());		
				if(lista_artisti.get(i).get(Id.AUTHOR).equalsIgnoreCase(obj.get(Id.AUTHOR))){					
					
					for(int f =0; f<lista_artisti.get(i).getListaCanzoni().size(); f++)	{				
						
						if(lista_artisti.get(i).getListaCanzoni().get(f).get(Id.URL).equalsIgnoreCase(obj.get(Id.URL))){							
							MyDebugger.print("Trovata canzone da rimovere: "+lista_artisti.get(i).getListaCanzoni().getFirst().get(Id.TITLE));
							lista_artisti.get(i).getListaCanzoni().remove(f);
							if(lista_artisti.get(i).getListaCanzoni().size()==0){
								MyDebugger.print("CONTENITORE ARTISTA VUOTO, LO RIMUOVO ");								
								lista_artisti.remove(i);					
									}							
										
							remove_complete=true;							
							break;			
						}			
					}					
					if(remove_complete){				
						break;			
					}			
					
					
				
					}		
				}
			
			
			// Uses the list's remove(Object), so this step depends on how Oggetto defines
			// equality. It runs even when no container held the song.
			lista_canzoni.remove(obj);		
		}	

}
