/*
 * Builds the advanced-settings tab of the alarm central registration screen and wires up its
 * controls. The host must be a CadastroCentralActivity, because the initial fill and the gateway,
 * QR code and push handlers all cast getActivity() to it for values and helpers. Ticking the SMS
 * gateway box checks the product and firmware before the gateway is registered through HTTPClient.
 * The push box adds or removes the mobile user through HTTPClient, depending on its new state. The
 * remaining controls toggle help texts and a QR code panel, and step a number from 0 to 168 with
 * wrap-around.
 */
package ind.tem.temflex.mob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ind.tem.temflex.mob.util.Fx;
import ind.tem.temflex.mob.util.HTTPClient;
import ind.tem.temflex.mob.util.Notificacao;

public class CentralAvancadoFragment extends Fragment {
    private static final String LOG_TAG = "TEM FLEX MOB";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_central_avancado, container, false);


        //popula campos com as infos
        try {
            ((CadastroCentralActivity) getActivity()).putValoresAvancado(rootView);
        } catch (Exception e1) {
            // Any failure while filling the fields, including a host of another type, is only
            // logged, and the view is still returned with the layout's own defaults.
            Log.e(LOG_TAG, "falha ao carregar valores - onCreateView do fragment avançado");
        }

        //Gateway SMS
        final CheckBox cbGatewaySMS = (CheckBox) rootView.findViewById(R.id.checkBoxGatewaySMS);
        // Acts only when the click leaves the box ticked; unticking sends nothing from this
        // handler. If any check or request throws, the error is logged and the box stays ticked.
        cbGatewaySMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbGatewaySMS.isChecked()) {
                    try {
                        String produto = ((CadastroCentralActivity) getActivity()).getProduto();

                        // The product name must contain "GSM"; otherwise an alert explains this
                        // and the box is unticked again.
                        if (produto.contains("GSM")) {

                            String ver_fw = ((CadastroCentralActivity) getActivity()).getVerFW();

                            // A missing firmware version is treated as empty, which fails every
                            // test below and leads to the unknown-version message.
                            if (ver_fw == null) {
                                ver_fw = "";
                            }

                            // The second character is read only when the version has more than two
                            // characters. For example, "0305" gives v_char "3" and is accepted,
                            // while "0206" matches none of the listed versions and is rejected.
                            String v_char = "";
                            if (ver_fw.length() > 2) {
                                v_char = Character.toString(ver_fw.charAt(1));
                            }
                            // aceita firmware 0207, 0208, 0209 ou com '3' na segunda posição
                            if (ver_fw.contains("0207") || ver_fw.contains("0208") || ver_fw.contains("0209") || v_char.equals("3")) {

                                Log.i(LOG_TAG, "ativando gateway sms");

                                //Enviar solicitação para API de cadastro de central gateway sms
                                final String ns = ((CadastroCentralActivity) getActivity()).getNS();
                                final String imei = ((CadastroCentralActivity) getActivity()).getIMEI();
                                final Integer user_id = ((CadastroCentralActivity) getActivity()).getLoginUserId();
                                final Integer user_mobile_id = ((CadastroCentralActivity) getActivity()).getUserMobileId();
                                final String nome = ((CadastroCentralActivity) getActivity()).getCentralNome();
                                final Integer central_id = ((CadastroCentralActivity) getActivity()).getCentralId();
                                // prod_id defaults to 3 and becomes 4 only for product names
                                // containing "FLEX-1085"; for example, "FLEX-1085 GSM" sends 4.
                                Integer prod_id = 3;
                                if (produto.contains("FLEX-1085")) {
                                    prod_id = 4; //FLEX-1085
                                }
                                // The registration request is issued here, and the box stays
                                // ticked whatever the request returns.
                                HTTPClient httpClient = new HTTPClient();
                                httpClient.CadastraGateway(rootView.getContext(), ns, imei, ver_fw, prod_id,
                                        user_id, user_mobile_id, nome, central_id);

                            } else {
                                Notificacao mostraAlerta = new Notificacao();
                                String msg = "A função Gateway SMS requer o firmware versão 2.0.7 ou superior.\n";
                                // Versions of three or more characters are quoted back to the
                                // user; shorter ones get the unknown-version text instead.
                                if (ver_fw.length() > 2) {
                                    msg += "Firmware da sua central: " + ver_fw;
                                } else {
                                    msg += "A versão do firmware da sua central é desconhecida e será identificada assim que este aplicativo receber alguma mensagem da sua central de alarme.";
                                }
                                mostraAlerta.mostraAlerta(rootView.getContext(), 0, msg);
                                // Unticks the box because the gateway was not enabled.
                                cbGatewaySMS.setChecked(false);
                            }

                        } else {
                            Notificacao mostraAlerta = new Notificacao();
                            String msg = "Esta função só pode ser habilitada em uma central GSM (SMS).";
                            mostraAlerta.mostraAlerta(rootView.getContext(), 0, msg);
                            cbGatewaySMS.setChecked(false);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "falha ativando gateway sms");
                        Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                    }
                }
            }
        });
        //GATEWAY SMS: ajuda
        final TextView txtDescGateway = (TextView) rootView.findViewById(R.id.textViewDescGateway);
        // Help texts start hidden; each icon toggles its text, using isShown to choose the
        // direction and swapping between the help and up images.
        txtDescGateway.setVisibility(View.GONE);
        final ImageView imageBtDesGateway = (ImageView) rootView.findViewById(R.id.bt_expand_desc_gateway);
        imageBtDesGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtDescGateway.isShown()) {
                    Fx.slide_up(rootView.getContext(), txtDescGateway);
                    txtDescGateway.setVisibility(View.GONE);
                    imageBtDesGateway.setImageResource(R.drawable.bt_help);
                } else {
                    txtDescGateway.setVisibility(View.VISIBLE);
                    Fx.slide_down(rootView.getContext(), txtDescGateway);
                    imageBtDesGateway.setImageResource(R.drawable.bt_up);
                }
            }
        });

        //QR code do gateway SMS
        final LinearLayout llQRcode = (LinearLayout) rootView.findViewById(R.id.llQRcode);
        // The QR code panel starts hidden and can be opened only while the gateway box is ticked.
        llQRcode.setVisibility(View.GONE);
        ImageView bt_gera_qrcode = (ImageView) rootView.findViewById(R.id.bt_gera_qrcode);
        bt_gera_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbGatewaySMS.isChecked()) {
                    Toast.makeText(rootView.getContext(), "Função disponível apenas quando o gateway está habilitado.", Toast.LENGTH_LONG).show();
                } else {
                    if (llQRcode.isShown()) {
                        Fx.slide_up(rootView.getContext(), llQRcode);
                        llQRcode.setVisibility(View.GONE);
                    } else {
                        // montaQRCode fills the panel each time it opens; if that throws, the
                        // error is logged and the panel is still shown.
                        try {
                            ((CadastroCentralActivity) getActivity()).montaQRCode(rootView);
                        } catch (Exception e1) {
                            Log.e(LOG_TAG, "falha ao gerar QR code - fragment avançado");
                        }
                        llQRcode.setVisibility(View.VISIBLE);
                        Fx.slide_down(rootView.getContext(), llQRcode);
                    }
                }
            }
        });

        //Recepção de eventos Push
        final TextView txtDescPush = (TextView) rootView.findViewById(R.id.tvDescPush);
        // The push help text follows the same toggle as the gateway help above.
        txtDescPush.setVisibility(View.GONE);
        final ImageView imageBtDesPush = (ImageView) rootView.findViewById(R.id.btExpandDescPush);
        imageBtDesPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtDescPush.isShown()) {
                    Fx.slide_up(rootView.getContext(), txtDescPush);
                    txtDescPush.setVisibility(View.GONE);
                    imageBtDesPush.setImageResource(R.drawable.bt_help);
                } else {
                    txtDescPush.setVisibility(View.VISIBLE);
                    Fx.slide_down(rootView.getContext(), txtDescPush);
                    imageBtDesPush.setImageResource(R.drawable.bt_up);
                }
            }
        });

        //Teste de limite entre eventos
        final TextView txtDescTpLimite = (TextView) rootView.findViewById(R.id.textViewDescTpLimite);
        // The event-interval help text follows the same toggle pattern.
        txtDescTpLimite.setVisibility(View.GONE);
        final ImageView imageBtDesTpLimite = (ImageView) rootView.findViewById(R.id.bt_expand_desc_tp_limite);
        imageBtDesTpLimite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtDescTpLimite.isShown()) {
                    Fx.slide_up(rootView.getContext(), txtDescTpLimite);
                    txtDescTpLimite.setVisibility(View.GONE);
                    imageBtDesTpLimite.setImageResource(R.drawable.bt_help);
                } else {
                    txtDescTpLimite.setVisibility(View.VISIBLE);
                    Fx.slide_down(rootView.getContext(), txtDescTpLimite);
                    imageBtDesTpLimite.setImageResource(R.drawable.bt_up);
                }
            }
        });

        // Each click acts on the box's new state: ticked requests a push subscription, unticked
        // requests its removal.
        final CheckBox cbPush = (CheckBox) rootView.findViewById(R.id.cbReceivePush);
        cbPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before branching, so the add and remove requests use the same central,
                // device and mobile user ids.
                Integer central_id = ((CadastroCentralActivity) getActivity()).getCentralId();
                Integer device_id = ((CadastroCentralActivity) getActivity()).getWebDeviceId();
                Integer user_mobile_id = ((CadastroCentralActivity) getActivity()).getUserMobileId();
                if (cbPush.isChecked()) {
                    try {

                        Integer prod_id = ((CadastroCentralActivity) getActivity()).getProdId();

                        // Only products with prod_id 3 or above may subscribe; a value of 2 or
                        // below shows an alert and unticks the box without sending any request.
                        if (prod_id > 2) {
                            //ativa o push
                            Log.i(LOG_TAG, "adding user_mobile to user_push table");
                            HTTPClient httpClient = new HTTPClient();
                            httpClient.AddPushUser(rootView.getContext(), 2, device_id, user_mobile_id, central_id);

                        } else {
                            Notificacao mostraAlerta = new Notificacao();
                            String msg = "Esta função só pode ser habilitada em uma central GATEWAY, GPRS ou WEB.";
                            mostraAlerta.mostraAlerta(rootView.getContext(), 0, msg);
                            cbPush.setChecked(false);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "falha ativando recepção de eventos push");
                        Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                    }
                } else {
                    //desativa o push
                    Log.i(LOG_TAG, "removing user_mobile from user_push table");
                    // The removal request is sent without checking prod_id, so unticking always
                    // issues it.
                    HTTPClient httpClient = new HTTPClient();
                    httpClient.DelPushUser(rootView.getContext(), device_id, user_mobile_id, central_id);
                }
            }
        });

        //seletor numérico de 0 a 168
        final TextView tv_npTpTblComunic = (TextView) rootView.findViewById(R.id.tv_npTpTblComunic);


        //BOTÃO menos
        rootView.findViewById(R.id.bt_npTpTblComunic_less).setOnClickListener(new View.OnClickListener() {
            // A value that cannot be parsed counts as 0, so this press gives 168; otherwise the
            // value drops by one, wrapping from 0 to 168.
            @Override
            public void onClick(View v) {
                Integer valor_atual = 0;
                try {
                    valor_atual = Integer.parseInt(tv_npTpTblComunic.getText().toString());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha no numberpicker");
                }
                valor_atual = valor_atual - 1;
                if (valor_atual < 0) {
                    valor_atual = 168;
                }
                tv_npTpTblComunic.setText(valor_atual.toString());
            }
        });

        //BOTÃO mais
        rootView.findViewById(R.id.bt_npTpTblComunic_more).setOnClickListener(new View.OnClickListener() {
            // A value that cannot be parsed counts as 0 and becomes 1; otherwise the value rises
            // by one, wrapping from 168 to 0.
            @Override
            public void onClick(View v) {
                Integer valor_atual = 0;
                try {
                    valor_atual = Integer.parseInt(tv_npTpTblComunic.getText().toString());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "falha no numberpicker");
                }
                valor_atual = valor_atual + 1;
                if (valor_atual > 168) {
                    valor_atual = 0;
                }
                tv_npTpTblComunic.setText(valor_atual.toString());
            }
        });

        return rootView;
    }
}
