/*
 * Shows a floor-plan picture for one alarm central, with ten sector frames laid over it at stored
 * pixel offsets and a toast naming each sector on click. onCreate reads the central id, name and
 * screen title from the intent, binds the frames and loads the user-named sector list. onResume
 * writes foreground flags to shared preferences, invalidates the menu so that onCreateOptionsMenu
 * runs MontaTela, and starts a 500 ms timer that blinks alarmed sectors in "Memória de Disparo"
 * mode. MontaTela loads the image, sector status and stored positions from the database, then
 * posicionaSetores applies the positions as margins. onPause reverts the flags, stops the timer
 * and drops the image.
 */
package ind.tem.temflex.mob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.sms.EnviaSMS;
import ind.tem.temflex.mob.sql.Centrais;
import ind.tem.temflex.mob.sql.CentralPosSet;
import ind.tem.temflex.mob.sql.CentralStt;
import ind.tem.temflex.mob.sql.DataSourceCentrais;
import ind.tem.temflex.mob.sql.DataSourceUsr_set;
import ind.tem.temflex.mob.sql.Usr_set;
import ind.tem.temflex.mob.util.Diversos;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlantaActivity extends AppCompatActivity {

    /**
     * Set to the current activity in onCreate and handed out by getInstace; the SMS confirmation
     * dialog uses it as its context. It holds the most recently created instance.
     */
    private static PlantaActivity ins;


    private static final String LOG_TAG = "TEM FLEX MOB";
    private Integer central_id;        // id central (banco de dados)
    private String central_nome;        // nome da central


    /**
     * Indexed by toastNomeSetor as sector minus one, so sector 1 is element 0.
     */
    private List<Usr_set> listaUsrSet; // lista de setores com nomes atribuidos pelo usuario

    private FrameLayout frameS1;
    private FrameLayout frameS2;
    private FrameLayout frameS3;
    private FrameLayout frameS4;
    private FrameLayout frameS5;
    private FrameLayout frameS6;
    private FrameLayout frameS7;
    private FrameLayout frameS8;
    private FrameLayout frameS9;
    private FrameLayout frameS10;

    private SharedPreferences values;
    private String planta_title;
    private Timer piscaSetor;
    /**
     * Flipped on every timer tick, so alarmed frames are shown on one tick and hidden on the next:
     * 500 ms on, 500 ms off.
     */
    private Boolean Ton = true;

    /**
     * Pixel margins per sector, index i for sector i+1, filled in MontaTela and read by
     * posicionaSetores; they start as null Integers until a position row is loaded.
     */
    private Integer[] pos_set_x = new Integer[10];
    private Integer[] pos_set_y = new Integer[10];
    /**
     * Filled from the central status in MontaTela; set_mem drives both the blinking and the red
     * badge, set_byp only the yellow badge.
     */
    private boolean[] set_mem = new boolean[10];
    private boolean[] set_byp = new boolean[10];

    public static PlantaActivity getInstace() {
        return ins;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planta);
        ins = this;
        // pega a variavel extra passada de informação de central para acesso ao banco de dados
        Bundle extras = getIntent().getExtras();
        // a action passada pode ser nula (se comparando com outras activities) ou uma informação adicional
        String action = getIntent().getAction();
        // A non-null action selects the maintenance plan and fixes the title to "Memória de
        // Disparo". That exact string later turns on the clear menu, hides the frames and enables
        // blinking. Otherwise the title comes from the extras.
        if (action != null){ // planta de Manutenção
            central_id = extras.getInt("central_id");
            central_nome = extras.getString("central_nome");
            planta_title = "Memória de Disparo";
        }
        else {
            // chama o Bundle extra e recebe o id e o nome da central e guarda em variavel local
            central_id = extras.getInt("central_id");
            central_nome = extras.getString("central_nome");
            planta_title = extras.getString("planta_title");
        }

        //------------- implementa o toolbar customizado -----------------------------------------

        // Encontra o toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert toolbar != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a non-empty title replaces the toolbar text from the layout.
        if (planta_title.length() > 0){
            TextView tvTitulo = (TextView) findViewById(R.id.toolbar_title);
            tvTitulo.setText(planta_title);
        }


        frameS1 = (FrameLayout) findViewById(R.id.frameS1);
        frameS2 = (FrameLayout) findViewById(R.id.frameS2);
        frameS3 = (FrameLayout) findViewById(R.id.frameS3);
        frameS4 = (FrameLayout) findViewById(R.id.frameS4);
        frameS5 = (FrameLayout) findViewById(R.id.frameS5);
        frameS6 = (FrameLayout) findViewById(R.id.frameS6);
        frameS7 = (FrameLayout) findViewById(R.id.frameS7);
        frameS8 = (FrameLayout) findViewById(R.id.frameS8);
        frameS9 = (FrameLayout) findViewById(R.id.frameS9);
        frameS10 = (FrameLayout) findViewById(R.id.frameS10);


        // carrega nomes dos setores de acordo com a central passada
        try {
            DataSourceUsr_set datasourceUsrSet = new DataSourceUsr_set(this);
            datasourceUsrSet.open();
            // On failure the error is only logged and the list keeps its previous value.
            listaUsrSet = datasourceUsrSet.getListaUsr_set(central_id,1,1,10);
            datasourceUsrSet.close();
        } catch (Exception e){
            Log.e(LOG_TAG,"falha ao carregar dataset - PlantaActivity");
        }

        // coloca a ação do click nos frames criados
        frameS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(1);
            }
        });
        frameS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(2);
            }
        });
        frameS3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(3);
            }
        });
        frameS4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(4);
            }
        });
        frameS5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(5);
            }
        });
        frameS6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(6);
            }
        });
        frameS7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(7);
            }
        });
        frameS8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(8);
            }
        });
        frameS9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(9);
            }
        });
        frameS10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastNomeSetor(10);
            }
        });
    }

    /**
     * Example: setor 3 reads element 2 and shows "Setor 3: " followed by that element's assigned
     * name.
     */
    private void toastNomeSetor(Integer setor){
        String frase = "Setor " + setor + ": ";
        frase = frase + listaUsrSet.get(setor-1).getNome_atribuido();
        Toast.makeText(this,frase,Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // These flags are written while this screen is in front, and onPause resets them to false
        // and an empty string.
        values = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao",true).apply();
        values.edit().putString("Activity","PlantaActivity").apply();
        // Because MontaTela runs from onCreateOptionsMenu, each resume reloads the image, status
        // and positions from the database.
        invalidateOptionsMenu(); // redesenha a planta (MontaTela em onCreateOptionsMenu), liberada no onPause

        // A new Timer is created on each resume because a cancelled java.util.Timer cannot
        // schedule further tasks.
        piscaSetor = new Timer();
        piscaSetor.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the view changes are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout frame_atual;
                        int id;

                        // se a planta for para Memoria de Disparo, pisca os setores em alarme
                        if (planta_title.equals("Memória de Disparo")) {
                            for (int i = 0; i < 10; i++) {
                                // Looks up the frame id from its resource name "frameS" plus the
                                // 1-based number, e.g. i = 0 gives frameS1.
                                id = getResources().getIdentifier("frameS" + (i + 1), "id", getApplicationContext().getPackageName());
                                frame_atual = (FrameLayout) findViewById(id);
                                // Frames without memory are always GONE in this mode. Alarmed
                                // frames alternate between VISIBLE and GONE with Ton.
                                if ((set_mem[i]) && (Ton)) frame_atual.setVisibility(View.VISIBLE);
                                else frame_atual.setVisibility(View.GONE);
                            }
                        }
                        // Toggled on every tick, even outside the memory mode where nothing is
                        // drawn.
                        Ton = !Ton;
                    }
                });
            }
        }, 500, 500);

    }

    @Override
    protected void onPause() {
        super.onPause();

        values = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        values.edit().putBoolean("status_aplicacao",false).apply();
        values.edit().putString("Activity","").apply();

        // Stops the blinking while paused; onResume schedules a fresh timer.
        piscaSetor.cancel();

        ImageView imageViewPlanta = (ImageView) findViewById(R.id.imageViewPlanta);
        // Releases the plan image while the screen is not visible; MontaTela loads it again after
        // resume.
        imageViewPlanta.setImageDrawable(null);

    }


    //------------------ Menu com opções para usuário para a central Selecionada--------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The clear-memory menu is inflated only for the memory plan. MontaTela still runs on
        // every menu creation, whatever the mode.
        if (planta_title.equals("Memória de Disparo")) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_planta, menu);
        }
        MontaTela(); //monta a tela, já que nesta activity as var de atualização não estão disponíveis
        return true;
    }

    //---------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Asks for confirmation first. "Não" has no listener and only closes the dialog, while
        // "Sim" sends command "L" through EnviaSMS with the given confirmation text.
        if (id == R.id.limpar_mem_disp) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Limpar Memória de Disparo")
                    .setMessage("Esta função envia um comando para limpar a memória de disparo da central. Deseja continuar?")
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EnviaSMS enviaSMS = new EnviaSMS();
                            enviaSMS.EnviaSMSfunc(PlantaActivity.getInstace(),"L","Comando para Limpar Memória de Disparo Enviado.",22);
                        }

                    }).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //---------------------------------------------------------------------------------------------------------

    public void MontaTela() {

        TextView tvNomeCentral = (TextView) findViewById(R.id.tvNomeCentral);
        tvNomeCentral.setText(central_nome);

        // esconde o botão de seleção de central que não está disponível nesta tela
        ImageView imgBtSelCentral = (ImageView) findViewById(R.id.ivSelCentral);
        imgBtSelCentral.setVisibility(View.INVISIBLE);


        ProgressBar progressBarSMS = (ProgressBar) findViewById(R.id.progressBarSMS);

        // mostra a progress bar de espera por SMS somente se estiver aguardando SMS
        if (values.getBoolean("aguardando_sms",false))
            progressBarSMS.setVisibility(View.VISIBLE);
        else
            progressBarSMS.setVisibility(View.INVISIBLE);

        // carrega foto da planta do banco de dados
        DataSourceCentrais datasourceCentrais = new DataSourceCentrais(this);
        datasourceCentrais.open();
        // The database stays open across the image, status and position queries and is closed only
        // after all three.
        Centrais central_atual = datasourceCentrais.getCentral(central_id);

        String imgPlanta = central_atual.getImg_planta();
        ImageView imageViewPlanta = (ImageView) findViewById(R.id.imageViewPlanta);
        // Cleared first so a failed load does not leave the previous picture on screen.
        imageViewPlanta.setImageDrawable(null);

        try {
            File imgFile = new File(imgPlanta);

            // Uses the stored file only when the path is non-empty, is not a single space and
            // exists on disk. Otherwise the bundled default plan is shown. Any exception is only
            // logged, which can leave the view empty.
            if ((imgPlanta.length() > 0) && (!imgPlanta.equals("")) && (!imgPlanta.equals(" ")) && imgFile.exists() ) {
                Log.i(LOG_TAG,"carregando planta de arquivo");
                Log.i(LOG_TAG,"local: " + imgPlanta);
                imageViewPlanta.setImageBitmap(Diversos.decodeImage(imgPlanta));
            }else {
                Log.i(LOG_TAG,"carregando planta padrão");
                imageViewPlanta.setImageResource(R.drawable.modelo_planta);
            }
        }catch (Exception e) {
            Log.e(LOG_TAG, "*** falha ao carregar foto da planta");
        }

        // carrega status da central (memoria e bypass dos setores) para setar ou não status de setores
        try {
            CentralStt central_status = datasourceCentrais.getCentralStt(central_id);
            // Copies ten memory and bypass flags. If the query throws, the arrays keep their
            // earlier values, which start as false.
            for (int i=0; i<10; i++) {
                set_mem[i] = central_status.getStt_mem(i);
                set_byp[i] = central_status.getStt_byp(i);
            }
        } catch (Exception e){
            Log.e(LOG_TAG, "falha ao carregar status dos setores");
        }

        // carrega posicao dos frames dos setores do banco de dados
        try {
            CentralPosSet centralPosSet = datasourceCentrais.getCentralPosSet(central_id);
            // Positions are applied only when a stored row exists with id above zero. Otherwise
            // the arrays keep their earlier contents.
            if (centralPosSet.getId() > 0) {
                Integer offset_x=0, offset_y=0;
                // ret[1] is the top offset of the drawn bitmap inside the view; offset_x always
                // stays 0.
                int[] ret = PlantaActivity.getBitmapPositionInsideImageView(imageViewPlanta);
                // quando a planta é desenhada deve-se removar do eixo y a diferença entre a
                // geometria atual(retangular) e a original (quadrática)
                if (centralPosSet.getImg_tam_y() < 400)
                    offset_y = ret[1] - centralPosSet.getImg_tam_y();
                for (int i = 0; i < 10; i++) {
                    pos_set_x[i] = centralPosSet.getPos_x_set(i) + offset_x;
                    pos_set_y[i] = centralPosSet.getPos_y_set(i) + offset_y;
                    int id = getResources().getIdentifier("frameS" + (i + 1), "id", getApplicationContext().getPackageName());
                    FrameLayout frame_atual = (FrameLayout) findViewById(id);
                    // The stored show flag decides visibility. Memory mode then hides every frame,
                    // leaving the blink timer to reveal the alarmed ones.
                    if (centralPosSet.getShow_set(i)) frame_atual.setVisibility(View.VISIBLE);
                    else frame_atual.setVisibility(View.INVISIBLE);
                    if (planta_title.equals("Memória de Disparo")) frame_atual.setVisibility(View.INVISIBLE);

                    // Badges are shown only on the installation plan: gray by default, yellow when
                    // bypassed, red when in memory. Red wins when both are set because it is
                    // applied last.
                    if (planta_title.equals("Planta da Instalação")) {
                        id = getResources().getIdentifier("ivSetor" + (i + 1), "id", getApplicationContext().getPackageName());
                        ImageView iv_atual = (ImageView) findViewById(id);
                        iv_atual.setImageResource(R.drawable.badge_gray);

                        if (set_byp[i])
                            iv_atual.setImageResource(R.drawable.badge_yellow);
                        if (set_mem[i])
                            iv_atual.setImageResource(R.drawable.badge_red);
                    }
                }
            }
        } catch (Exception e){
            Log.e(LOG_TAG, "falha ao carregar posição os setores");
        }
        datasourceCentrais.close();

        // chama rotina para postionar setores com base no banco de dados
        posicionaSetores();
        // Shows the legend and hides the instruction panel once the plan is built.
        RelativeLayout ll_legenda = (RelativeLayout) findViewById(R.id.ll_legenda);
        ll_legenda.setVisibility(View.VISIBLE);

        ScrollView sv_instrucoes = (ScrollView) findViewById(R.id.sv_instrucoes);
        sv_instrucoes.setVisibility(View.INVISIBLE);
    }


    /**
     * Writes each sector's stored x and y into its frame's left and top margins, frameS1 taking
     * index 0. It returns true only when all ten assignments finish. While the arrays still hold
     * null, unboxing throws, the error is logged and false is returned.
     */
    public Boolean posicionaSetores() {
        FrameLayout.LayoutParams paramsS1;
        FrameLayout.LayoutParams paramsS2;
        FrameLayout.LayoutParams paramsS3;
        FrameLayout.LayoutParams paramsS4;
        FrameLayout.LayoutParams paramsS5;
        FrameLayout.LayoutParams paramsS6;
        FrameLayout.LayoutParams paramsS7;
        FrameLayout.LayoutParams paramsS8;
        FrameLayout.LayoutParams paramsS9;
        FrameLayout.LayoutParams paramsS10;
        Boolean ret = false;

        try {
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

            ret = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "falha ao posicionar setores na planta");
        }
        return ret;
    }

    // rotina que obtem posicao da imagem dentro do ImageView ao desenhar
    public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
        int[] ret = new int[4];

        if (imageView == null || imageView.getDrawable() == null)
            return ret;

        // Get image matrix values and place them in an array
        float[] f = new float[9];
        // The image matrix holds the scale applied to the drawable when it is drawn.
        imageView.getImageMatrix().getValues(f);

        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        float scaleX = f[Matrix.MSCALE_X];
        float scaleY = f[Matrix.MSCALE_Y];

        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        Drawable d = imageView.getDrawable();
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();

        // Calculate the actual dimensions
        int actW = Math.round(origW * scaleX);
        int actH = Math.round(origH * scaleY);

        ret[2] = actW;
        ret[3] = actH;

        // Get image position
        // We assume that the image is centered into ImageView
        int imgViewW = imageView.getWidth();
        int imgViewH = imageView.getHeight();

        // Centers the drawn image. Example: a 1080 x 1500 view holding a 1080 x 1080 image gives
        // top 210 and left 0. The values turn negative when the drawn image is larger than the
        // view.
        int top = (imgViewH - actH)/2;
        int left = (imgViewW - actW)/2;

        ret[0] = left;
        ret[1] = top;

        return ret;
    }
}
