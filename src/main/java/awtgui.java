/*
 * An AWT window that shows the request settings held in a webGetter object and writes them back
 * when Connect is pressed. The constructor fills the text fields, checkboxes and choices from
 * webGetter's public fields, stacks them in four grid rows and shows the frame. actionPerformed
 * copies the inputs back into those same fields, sends response output to System.out and runs
 * webGetter on a new thread. Closing the window exits the JVM with webGetter's exitCode.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemTray;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class awtgui extends Frame implements ActionListener{

    /**
     * Shared settings object: the constructor reads it and each Connect click writes to it.
     */
    private webGetter webGetterObj;
    private SystemTray mySystemTray=null;

    //URLPanel
    private Label l1,l2;
    private TextField t1,t2;
    private Panel p1a,p1b,p1;

    //OptionSwitch
    private Panel p2;
    private Checkbox c1,c2,c3,c4,c5,c6;

    //SSL
    private Panel p3;
    private Checkbox c7,c8,c9;
    private Choice ch1;

    //ProxyType
    private Choice ch2;

    private Panel p4;
    private Button b1;

    public awtgui(webGetter main){
        webGetterObj=main;
        setTitle("wenGetter");
        
        l1=new Label("URL");
        t1=new TextField("",20);
        if(webGetterObj.URLObj!=null)
            t1.setText(webGetterObj.URLObj.toString());
        p1a=new Panel(new FlowLayout());
        p1a.add(l1);p1a.add(t1);
        l2=new Label("Proxy");
        t2=new TextField("",20);
        ch2=new Choice();
        // Item order matters: index 0 is DIRECT, 1 is HTTP and 2 is SOCKS, and actionPerformed
        // maps indexes back with the same order.
        ch2.add("DIRECT");ch2.add("http");ch2.add("socks");
        if(webGetterObj.ProxyObj!=null){
            if(webGetterObj.ProxyObj.type()==Proxy.Type.DIRECT)ch2.select(0);
            else{
                // A non-direct proxy's address is cast to InetSocketAddress and shown as
                // "host:port", e.g. "host:8080", which is the same form actionPerformed splits.
                InetSocketAddress sa=(InetSocketAddress)webGetterObj.ProxyObj.address();
                t2.setText(sa.getHostName()+":"+sa.getPort());
                if(webGetterObj.ProxyObj.type()==Proxy.Type.HTTP)ch2.select(1);
                else if(webGetterObj.ProxyObj.type()==Proxy.Type.SOCKS)ch2.select(2);
            }           
        }        
        p1b=new Panel(new FlowLayout());
        p1b.add(l2);p1b.add(t2);p1b.add(ch2);
        p1=new Panel(new GridLayout(2,1));
        p1.add(p1a);p1.add(p1b);

        p2=new Panel(new FlowLayout());
        c1=new Checkbox("OutputHeader",webGetterObj.OutputHeader);
        c2=new Checkbox("OutputBoxy",webGetterObj.OutputBody);
        c3=new Checkbox("OutputTime",webGetterObj.OutputTime);
        c4=new Checkbox("AutoCharSetDetect",webGetterObj.AutoDetectCharset);
        c5=new Checkbox("AutoRedirect",webGetterObj.AutoRedirect);
        c6=new Checkbox("GuessContentType",webGetterObj.IsGuess);
        p2.add(c1);p2.add(c2);p2.add(c3);p2.add(c4);p2.add(c5);p2.add(c6);

        p3=new Panel(new FlowLayout());
        c7=new Checkbox("CertCheck",webGetterObj.IsCertCheck);
        c8=new Checkbox("UseWeakAlgorithm",webGetterObj.IsUseWeakAlgorithm);
        c9=new Checkbox("DisableTLSSNI",webGetterObj.DisableTlsSni);
        ch1=new Choice();
        ch1.add("Default");ch1.add("SSL2");ch1.add("SSL3");ch1.add("TLS10");ch1.add("TLS11");ch1.add("TLS12");
        // SSLMode is used directly as an item index, so 0 means Default and 5 means TLS12.
        ch1.select(webGetterObj.SSLMode);
        p3.add(c7);p3.add(c8);p3.add(c9);p3.add(ch1);
        
        b1=new Button("Connect");
        b1.addActionListener(this);
        p4=new Panel();
        p4.add(b1);
        
        setLayout(new GridLayout(4,1));
        add(p1);add(p2);add(p3);add(p4);
        setSize(600,400);
        addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent ev){
                // exitCode is read when the window closes, so it reflects whatever the latest run
                // stored.
                System.exit(webGetterObj.exitCode);
            }
        });
        // Shown last, after every component is added.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if(ev.getSource()==b1){
            try{
                // Text that is not a valid URL leaves URLObj null, and the run still starts.
                webGetterObj.URLObj=new URL(t1.getText());
            }catch(Exception e){
                webGetterObj.URLObj=null;
            }
            // Reset first, so any failed or skipped parse below leaves a direct connection.
            webGetterObj.ProxyObj=Proxy.NO_PROXY;
            // The limit of 2 keeps all text after the first colon as the port. "host:8080" gives
            // ["host","8080"], while text without a colon gives one element, so hostPort[1] throws
            // and the catch keeps NO_PROXY.
            String[] hostPort=t2.getText().split(":",2);
            try{
                int port=Integer.parseInt(hostPort[1]);
                // A proxy is built only if a non-DIRECT type is chosen, the host is non-empty and
                // the port is 1 to 65535. Index 1 gives HTTP and anything else gives SOCKS.
                if(ch2.getSelectedIndex()!=0&&0<hostPort[0].length()&&0<port&&port<65536)
                    webGetterObj.ProxyObj=new Proxy(ch2.getSelectedIndex()==1?Proxy.Type.HTTP:Proxy.Type.SOCKS,new InetSocketAddress(hostPort[0],port));
            }catch(Exception e){
            }
            webGetterObj.OutputHeader=c1.getState();
            webGetterObj.OutputBody=c2.getState();
            webGetterObj.OutputTime=c3.getState();
            webGetterObj.AutoDetectCharset=c4.getState();
            webGetterObj.AutoRedirect=c5.getState();
            webGetterObj.IsGuess=c6.getState();
            webGetterObj.IsCertCheck=c7.getState();
            webGetterObj.IsUseWeakAlgorithm=c8.getState();
            webGetterObj.DisableTlsSni=c9.getState();
            webGetterObj.SSLMode=ch1.getSelectedIndex();
            // Output stream is set before the thread starts; every click starts another thread on
            // the same webGetter.
            webGetterObj.SetPrintStreamToResponse(System.out);
            new Thread(webGetterObj).start();
        }
    }
}
