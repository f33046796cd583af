/*
 * Shows a floor-plan image with ten draggable sector markers, each a FrameLayout, and stores their
 * positions as layout margins. onCreateView inflates the layout and wires every marker to
 * MoveSetores. It then lets the host CadastroCentralActivity build the header and calls montaTela.
 * montaTela loads the plan picture and copies the ten saved x/y positions from the activity into
 * pos_set_x/pos_set_y. posicionaSetores then writes those positions into each marker's layout
 * params and caches the params in paramsS1 to paramsS10, which getPosSet_X/getPosSet_Y later read
 * back.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ind.tem.temflex.mob.util.Diversos;

import java.io.File;

public class CentralPlantaFragment extends Fragment {
	
	private final static String LOG_TAG = "TEM FLEX MOB";
	/**
	 * Set to the most recent instance in onCreateView; getInstace returns null until a view has
	 * been created.
	 */
	private static CentralPlantaFragment ins;
		  
	private View rootView;

	/**
	 * Sector positions with indexes 0..9, where slot i belongs to marker frameS(i+1); filled from
	 * the activity in montaTela and refreshed from the live margins by the getters.
	 */
	private Integer[] pos_set_x = new Integer[10];
	private Integer[] pos_set_y = new Integer[10];
	
	public static CentralPlantaFragment getInstace(){
		return ins;
	}
	
	public CentralPlantaFragment(){ }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_central_planta, container, false);

		ins = this;
		
        // Each marker forwards its touches to MoveSetores, which returns true, so the marker
        // consumes the whole gesture.
        frameS1 = (FrameLayout) rootView.findViewById(R.id.frameS1);
		frameS1.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS1) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS2 = (FrameLayout) rootView.findViewById(R.id.frameS2);
		frameS2.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS2) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS3 = (FrameLayout) rootView.findViewById(R.id.frameS3);
		frameS3.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS3) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS4 = (FrameLayout) rootView.findViewById(R.id.frameS4);
		frameS4.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS4) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS5 = (FrameLayout) rootView.findViewById(R.id.frameS5);
		frameS5.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS5) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS6 = (FrameLayout) rootView.findViewById(R.id.frameS6);
		frameS6.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS6) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS7 = (FrameLayout) rootView.findViewById(R.id.frameS7);
		frameS7.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS7) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS8 = (FrameLayout) rootView.findViewById(R.id.frameS8);
		frameS8.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS8) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS9 = (FrameLayout) rootView.findViewById(R.id.frameS9);
		frameS9.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS9) return MoveSetores(view, motionEvent); else return false;
		    }
		});
		frameS10 = (FrameLayout) rootView.findViewById(R.id.frameS10);
		frameS10.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		    	if (view.getId()==R.id.frameS10) return MoveSetores(view, motionEvent); else return false;
		    }
		});		
        
        // The cast is outside any try, so hosting this fragment in anything other than
        // CadastroCentralActivity throws here.
        CadastroCentralActivity activity = (CadastroCentralActivity) getActivity();
        activity.montaCabecalho(rootView);
        
        // Runs only after every marker has been looked up, because posicionaSetores reads their
        // layout params.
        montaTela();
		
        return rootView;
	}
		
	/**
	 * Order matters: the plan image is loaded first, then the ten positions are pulled from the
	 * activity, then they are applied to the markers. A failure while pulling positions is logged
	 * here and skips the positioning step.
	 */
	public void montaTela() {
        
        try{
        	carregaPlanta();

        	for (int i=0;i<10;i++){
	        	pos_set_x[i] = ((CadastroCentralActivity)getActivity()).getPosSet_X(i); 
	        	pos_set_y[i] = ((CadastroCentralActivity)getActivity()).getPosSet_Y(i);         		
        	}
	        
	        posicionaSetores();

        }
        catch(Exception e){
        	Log.e(LOG_TAG,"falha ao carregar planta ou ao posicionar setores - onCreateView do fragment");
		}
        
        
	}


	private void carregaPlanta(){
        
		try{
	        ImageView planta = (ImageView) rootView.findViewById(R.id.imageViewPlanta);
	        
	        String local = ((CadastroCentralActivity)getActivity()).getImgPlanta();

	        //limpa a imagem atual antes de carregar a planta
	        planta.setImageDrawable(null);
	        
	        // A null path makes this constructor throw; the catch logs it and leaves the image
	        // cleared.
	        File file = new File(local);
	        
	        // The plan file is used only when the path is non-empty, is not a single space and
	        // names an existing file; otherwise the bundled default drawable is shown.
	        if (local.length()>0 && !local.equals("") && !local.equals(" ") && file.exists()){//se a foto de planta existe
	        	Log.i(LOG_TAG,"carregando planta de arquivo");
	        	Log.i(LOG_TAG,"local: "+local);
	        	planta.setImageBitmap(Diversos.decodeImage(local));
	        }else{
	        	Log.i(LOG_TAG,"carregando planta padrão");
				planta.setImageResource(R.drawable.modelo_planta);			        	
	        }
		}
		catch (Exception e){
    		Log.e(LOG_TAG,"*** falha ao carregar foto da planta");
		}
	}
	
	/**
	 * Returns the second element of the array that PlantaActivity computes for this fragment's
	 * plan ImageView, logged as the top. It needs PlantaActivity's static instance to be set.
	 */
	public Integer getPosY(){
        
        ImageView planta = (ImageView) rootView.findViewById(R.id.imageViewPlanta);
        
		int t = PlantaActivity.getInstace().getBitmapPositionInsideImageView(planta)[1];
		Log.i(LOG_TAG,"top: "+t);
        
		return t;
	}
	
    /**
     * One marker and its cached layout params per sector; the params references are captured in
     * posicionaSetores and read by the position getters.
     */
    private FrameLayout frameS1;
    private FrameLayout.LayoutParams paramsS1;

    private FrameLayout frameS2;
    private FrameLayout.LayoutParams paramsS2;

    private FrameLayout frameS3;
    private FrameLayout.LayoutParams paramsS3;

    private FrameLayout frameS4;
    private FrameLayout.LayoutParams paramsS4;

    private FrameLayout frameS5;
    private FrameLayout.LayoutParams paramsS5;

    private FrameLayout frameS6;
    private FrameLayout.LayoutParams paramsS6;

    private FrameLayout frameS7;
    private FrameLayout.LayoutParams paramsS7;

    private FrameLayout frameS8;
    private FrameLayout.LayoutParams paramsS8;

    private FrameLayout frameS9;
    private FrameLayout.LayoutParams paramsS9;

    private FrameLayout frameS10;
    private FrameLayout.LayoutParams paramsS10;
	
    /**
     * Moves the touched marker so its centre follows the finger. The gap between the view's
     * on-screen location and its x/y in the parent turns raw screen coordinates into parent
     * margins. Example: finger at raw (300, 500), view 100 by 80, on screen at (120, 260) with x/y
     * (20, 60). Then iOffsetX is 100 and iOffsetY is 200 + 50 = 250, so leftMargin becomes 300 -
     * 50 - 100 = 150 and topMargin becomes 500 - 40 - 250 = 210.
     */
    private Boolean MoveSetores(View view, MotionEvent motionEvent){
    	int ex = 0;
    	int ey = 0;
		
		int[] aLocation = new int[2];
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

		//guarda a posição inicial do view na tela
		view.getLocationOnScreen(aLocation);
		
		//obtem a diferença entre a posicao na tela e a posicao no layout
		int iOffsetX = aLocation[0] - (int) view.getX();
		int iOffsetY = aLocation[1] - (int) view.getY();
		// The extra 50 places the marker 50 pixels above the finger-centred position.
		iOffsetY = iOffsetY + 50;

		switch (motionEvent.getAction()) {
			// Touch-down only reapplies the unchanged params. Move and up both reposition the
			// marker, so it ends at the last finger location.
			case MotionEvent.ACTION_DOWN: view.setLayoutParams(params); break;
			case MotionEvent.ACTION_UP:{
				ex = (int) motionEvent.getRawX(); ey = (int) motionEvent.getRawY();//posicao em coordenadas de tela (monitor)
				params.topMargin = ey - view.getHeight() / 2 - iOffsetY;
				params.leftMargin = ex - view.getWidth() / 2 - iOffsetX;
				view.setLayoutParams(params);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				ex = (int) motionEvent.getRawX(); ey = (int) motionEvent.getRawY();//posicao em coordenadas de tela (monitor)
				params.topMargin = ey - view.getHeight() / 2 - iOffsetY;
				params.leftMargin = ex - view.getWidth() / 2 - iOffsetX;
				view.setLayoutParams(params);
				break;
			}
		}
		// Always true, so the marker keeps receiving the move and up events of the gesture.
		return true;

    }
    
    /**
     * Copies pos_set_x/pos_set_y into the margins of each marker's own layout params object and
     * caches those objects. It returns false after logging if any frame or position is missing,
     * for example a null Integer that fails to unbox. Markers set before the failure keep their
     * new values.
     */
    public Boolean posicionaSetores(){
    	
    	Boolean ret = true;
    	
		try{  
    	
        	paramsS1 = (FrameLayout.LayoutParams) frameS1.getLayoutParams();
        	paramsS2 = (FrameLayout.LayoutParams) frameS2.getLayoutParams();
        	paramsS3 = (FrameLayout.LayoutParams) frameS3.getLayoutParams();
        	paramsS4 = (FrameLayout.LayoutParams) frameS4.getLayoutParams();
        	paramsS5 = (FrameLayout.LayoutParams) frameS5.getLayoutParams();
        	paramsS6 = (FrameLayout.LayoutParams) frameS6.getLayoutParams();
        	paramsS7 = (FrameLayout.LayoutParams) frameS7.getLayoutParams();
        	paramsS8 = (FrameLayout.LayoutParams) frameS8.getLayoutParams();
        	paramsS9 = (FrameLayout.LayoutParams) frameS9.getLayoutParams();
        	paramsS10 = (FrameLayout.LayoutParams) frameS10.getLayoutParams();
        	
        	paramsS1.topMargin = pos_set_y[0];
        	paramsS1.leftMargin = pos_set_x[0];
        	paramsS2.topMargin = pos_set_y[1];
        	paramsS2.leftMargin = pos_set_x[1];
        	paramsS3.topMargin = pos_set_y[2];
        	paramsS3.leftMargin = pos_set_x[2];
        	paramsS4.topMargin = pos_set_y[3];
        	paramsS4.leftMargin = pos_set_x[3];
        	paramsS5.topMargin = pos_set_y[4];
        	paramsS5.leftMargin = pos_set_x[4];
        	paramsS6.topMargin = pos_set_y[5];
        	paramsS6.leftMargin = pos_set_x[5];
        	paramsS7.topMargin = pos_set_y[6];
        	paramsS7.leftMargin = pos_set_x[6];
        	paramsS8.topMargin = pos_set_y[7];
        	paramsS8.leftMargin = pos_set_x[7];
        	paramsS9.topMargin = pos_set_y[8];
        	paramsS9.leftMargin = pos_set_x[8];
        	paramsS10.topMargin = pos_set_y[9];
        	paramsS10.leftMargin = pos_set_x[9];
			        
		}
		catch(Exception e){
	    	Log.e(LOG_TAG,"falha ao posicionar setores na planta");
			ret = false;
		}
		return ret;
    }

    /**
     * Refreshes all ten x slots from the cached params and returns the one at index, which must be
     * 0..9. The cached params are the markers' own objects, which MoveSetores edits and sets back,
     * so a drag shows up here. Throws if posicionaSetores has not yet cached them.
     */
    public Integer getPosSet_X(Integer index){
    	this.pos_set_x[0] = paramsS1.leftMargin;
    	this.pos_set_x[1] = paramsS2.leftMargin;
    	this.pos_set_x[2] = paramsS3.leftMargin;
    	this.pos_set_x[3] = paramsS4.leftMargin;
    	this.pos_set_x[4] = paramsS5.leftMargin;
    	this.pos_set_x[5] = paramsS6.leftMargin;
    	this.pos_set_x[6] = paramsS7.leftMargin;
    	this.pos_set_x[7] = paramsS8.leftMargin;
    	this.pos_set_x[8] = paramsS9.leftMargin;
    	this.pos_set_x[9] = paramsS10.leftMargin;
    	
    	return this.pos_set_x[index];
    }
    
    /**
     * Works like getPosSet_X, but for the top margins.
     */
    public Integer getPosSet_Y(Integer index){
    	this.pos_set_y[0] = paramsS1.topMargin;
    	this.pos_set_y[1] = paramsS2.topMargin;
    	this.pos_set_y[2] = paramsS3.topMargin;
    	this.pos_set_y[3] = paramsS4.topMargin;
    	this.pos_set_y[4] = paramsS5.topMargin;
    	this.pos_set_y[5] = paramsS6.topMargin;
    	this.pos_set_y[6] = paramsS7.topMargin;
    	this.pos_set_y[7] = paramsS8.topMargin;
    	this.pos_set_y[8] = paramsS9.topMargin;
    	this.pos_set_y[9] = paramsS10.topMargin;
    	
    	return this.pos_set_y[index];
    }
    
}
